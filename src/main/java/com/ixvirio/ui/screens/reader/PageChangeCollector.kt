/*
 * Forwards each emitted page index straight to the view model's page-change handler.
 */
package com.ixvirio.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

internal class PageChangeCollector(
    private val viewModel: ReaderViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.onPageChanged(value)
    }
}
