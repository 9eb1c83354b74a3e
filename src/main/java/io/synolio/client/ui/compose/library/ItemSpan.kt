package io.synolio.client.ui.compose.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a list index to the grid span of the item at that position.
class ItemSpan(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope becomes span's receiver; an index outside items throws before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        span.invoke(scope, items[index])
}
