/*
 * Span function that gives an item the whole grid row: with 4 columns, maxLineSpan is 4, so the
 * item spans all four.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private object NoResultsSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {

    override fun invoke(spanScope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(spanScope.maxLineSpan)
    }
}
