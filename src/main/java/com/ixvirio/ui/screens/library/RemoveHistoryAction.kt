/*
 * Adapts LibraryViewModel.removeHistory to a (Long) -> Unit callback taking a comic id.
 */
package com.ixvirio.ui.screens.library

class RemoveHistoryAction(
    private val viewModel: LibraryViewModel,
) : (Long) -> Unit {
    override fun invoke(comicId: Long) {
        viewModel.removeHistory(comicId)
    }
}
