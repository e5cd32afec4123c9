package com.ixvirio.ui.screens.search

/** Clears the search field; used by the clear button. */
internal class ClearQueryAction(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        // Clearing goes through the same path as typing, with an empty query.
        viewModel.onQueryChange("")
    }
}
