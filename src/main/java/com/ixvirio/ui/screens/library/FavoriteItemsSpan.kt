package com.ixvirio.ui.screens.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps a grid index to the span of the item at that index. */
class FavoriteItemsSpan(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The grid asks for spans by index, but the span lambda expects the item itself, so it is
     * looked up here first.
     */
    override fun invoke(spanScope: LazyGridItemSpanScope, index: Int): GridItemSpan { return span(spanScope, items[index]) }
}
