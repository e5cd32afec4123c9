/*
 * Exposes DetailViewModel.toggleFavorite as a plain no-argument function for UI callbacks.
 */
package com.ixvirio.ui.screens.detail

class DetailToggleFavoriteAction(
    private val viewModel: DetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite()
    }
}
