package com.ixvirio.ui.screens.search

/** Forwards changes of the search field to [SearchViewModel.onQueryChange]. */
internal class SearchQueryListener(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        // Every edit is passed on unchanged, including an empty string.
        viewModel.onQueryChange(query)
    }
}
