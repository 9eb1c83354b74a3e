package io.synolio.client.ui.compose.library

// Yields null for every item.
object ItemsNullKey : (Any?) -> Nothing? {
    /**
     * Return type Nothing? admits only null, whatever item is passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}
