package com.ixvirio.ui.screens.category

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryLoadMoreCollector(
    private val viewModel: CategoryViewModel,
) : FlowCollector<Pair<Int, Int>> {
    /**
     * With total 20, loading starts once lastVisible reaches 16. An empty grid (total 0) never
     * triggers.
     */
    override suspend fun emit(position: Pair<Int, Int>) {
        // Request the next page once the last visible item is within 4 of the end.
        position.let { (lastVisible, total) ->
            if (total > 0 && lastVisible >= total - 4) {
                viewModel.loadMore()
            }
        }
    }
}
