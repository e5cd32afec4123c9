/*
 * Gives scroll progress as first visible index divided by last index, e.g. item 25 of 51 gives
 * 0.5; with one item or fewer it gives 0.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollFraction(
    private val itemCount: Int,
    private val listState: LazyListState
) : () -> Float {
    override fun invoke(): Float {
        return if (itemCount > 1) listState.firstVisibleItemIndex.toFloat() / (itemCount - 1) else 0f
    }
}
