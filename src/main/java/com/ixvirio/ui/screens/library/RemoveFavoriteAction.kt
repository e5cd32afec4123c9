/*
 * Adapts LibraryViewModel.removeFavorite to a (Long) -> Unit callback taking a comic id.
 */
package com.ixvirio.ui.screens.library

class RemoveFavoriteAction(
    private val viewModel: LibraryViewModel,
) : (Long) -> Unit {
    override fun invoke(comicId: Long) {
        viewModel.removeFavorite(comicId)
    }
}
