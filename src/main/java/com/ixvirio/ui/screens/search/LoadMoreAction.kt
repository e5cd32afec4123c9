package com.ixvirio.ui.screens.search

/** Fetches the next page of results. */
internal class LoadMoreAction(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        // There is no in-flight check here, so every call reaches loadMore.
        viewModel.loadMore()
    }
}
