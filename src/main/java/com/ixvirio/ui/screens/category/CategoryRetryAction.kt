/*
 * Action with no arguments that forwards to the view model's retry.
 */
package com.ixvirio.ui.screens.category

private class CategoryRetryAction(
    private val viewModel: CategoryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.retry()
    }
}
