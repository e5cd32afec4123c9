/*
 * Callback that reloads through the view model, passing true to load.
 */
package com.ixvirio.ui.screens.home

private class HomeScreenRefresh(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load(true)
    }
}
