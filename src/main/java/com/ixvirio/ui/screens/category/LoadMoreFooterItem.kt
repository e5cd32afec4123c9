/*
 * Shows the paging footer of the category grid. It reads the loading and error values from the
 * shared UI state and sends retries to the view model.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class LoadMoreFooterItem(
    private val viewModel: CategoryViewModel,
    private val state: State<CategoryUiState>,
) {
    /**
     * Reading state.value during composition makes this footer recompose each time the UI state
     * changes.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) = CategoryLoadMoreFooter(
        loading = state.value.loadingMore,
        error = state.value.loadMoreError,
        onRetry = CategoryRetryLoadMoreAction(viewModel),
    )

}
