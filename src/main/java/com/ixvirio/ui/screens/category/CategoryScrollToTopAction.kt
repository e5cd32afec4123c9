/*
 * Scrolls a lazy grid back to its first item with animation, launched in the given scope so invoke
 * returns at once.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CategoryScrollToTopAction(
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            gridState.animateScrollToItem(0)
        }
    }
}
