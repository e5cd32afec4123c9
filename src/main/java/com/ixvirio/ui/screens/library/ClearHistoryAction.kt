/*
 * Exposes LibraryViewModel.clearHistory as a no-argument callback for the UI.
 */
package com.ixvirio.ui.screens.library

class ClearHistoryAction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearHistory()
    }
}
