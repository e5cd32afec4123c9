/*
 * Adapts a three-argument span function to the two-argument grid span shape by passing
 * items[index] along; an index outside items throws.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.ixvirio.data.model.ComicCard

class CategoryItemSpan(
    private val span: (LazyGridItemSpanScope, Int, ComicCard) -> GridItemSpan,
    private val items: List<ComicCard>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
