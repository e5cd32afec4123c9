/*
 * Wraps DetailViewModel.load as a no-argument function for use as a callback.
 */
package com.ixvirio.ui.screens.detail

class DetailLoadAction(
    private val viewModel: DetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
