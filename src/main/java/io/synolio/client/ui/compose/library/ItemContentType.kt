package io.synolio.client.ui.compose.library

// Maps a list index to the content type of the item at that position.
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * A null from contentType is returned as is; an index outside items throws.
     */
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
