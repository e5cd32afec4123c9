/*
 * Watches the grid's last visible index and total item count, and passes each changed pair to
 * CategoryLoadMoreCollector, which may request the next page.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

private class CategoryGridLoadMore(
    private val state: State<CategoryUiState>,
    private val gridState: LazyGridState,
    private val viewModel: CategoryViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The state is checked once at start. If any load is running, there is no next page, or a
        // load-more error is pending, it returns without collecting.
        if (state.value.loading || state.value.loadingMore || state.value.nextPage == null || state.value.loadMoreError != null) return
        snapshotFlow(CategoryGridPosition(gridState)).distinctUntilChanged().collect(CategoryLoadMoreCollector(viewModel))
    }
}
