/*
 * Callback that starts the view model's load without any arguments.
 */
package com.ixvirio.ui.screens.home

private class HomeScreenLoad(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
