/*
 * Returns the index of the last item in the current layout, or -1 when no items are visible.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState

internal class LastVisibleIndex(
    private val listState: LazyListState
) : () -> Int {
    override fun invoke(): Int {
        val layoutInfo = listState.layoutInfo
        return layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    }
}
