/*
 * Action with no arguments that forwards to the view model's retryLoadMore.
 */
package com.ixvirio.ui.screens.category

internal class CategoryRetryLoadMoreAction(
    private val viewModel: CategoryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.retryLoadMore()
    }
}
