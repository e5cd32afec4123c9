package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridState

// Index of the last visible grid item (-1 if none) paired with the total item count.
internal class CategoryGridPosition(
    private val gridState: LazyGridState,
) : Function0<Pair<Int, Int>> {
    /**
     * Runs inside snapshotFlow, so reading layoutInfo here makes scrolling and item changes emit
     * again.
     */
    override fun invoke(): Pair<Int, Int> {
        val info = gridState.layoutInfo
        return (info
            .visibleItemsInfo
            .lastOrNull()
            ?.index
            ?: -1) to info.totalItemsCount
    }
}
