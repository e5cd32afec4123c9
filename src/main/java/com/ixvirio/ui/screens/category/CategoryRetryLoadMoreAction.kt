package com.ixvirio.ui.screens.category

private class CategoryRetryLoadMoreAction(
    private val viewModel: CategoryViewModel,
) : Function0<Unit> {
    /**
     * Calls retryLoadMore, which is separate from the full retry action.
     */
    override fun invoke() {
        viewModel.retryLoadMore()
    }
}
