/*
 * Callback that asks the view model to toggle the chapter order.
 */
package com.ixvirio.ui.screens.reader

internal class ToggleChapterOrderAction(
    private val viewModel: ReaderViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleChapterOrder()
    }
}
