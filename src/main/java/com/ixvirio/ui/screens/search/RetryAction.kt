/*
 * Zero-argument callback that delegates to viewModel.retry(), usable as an onClick.
 */
package com.ixvirio.ui.screens.search

/** Retries the search. */
internal class RetryAction(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
