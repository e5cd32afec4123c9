/*
 * Turns a stream of page indices into a request to append the next chapter once the last loaded
 * page is reached.
 */
package com.ixvirio.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

internal class AppendNextCollector(
    private val loadedPages: List<ReaderPageEntry>,
    private val viewModel: ReaderViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value < loadedPages.size - 1) return
        viewModel.appendNextChapter()
    }
}
