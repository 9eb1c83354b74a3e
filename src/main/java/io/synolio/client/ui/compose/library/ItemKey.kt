package io.synolio.client.ui.compose.library

// Maps a list index to the key of the item at that position.
class ItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * An index outside items throws; key must return a non-null value.
     */
    override fun invoke(index: Int) = key.invoke(items[index])
}
