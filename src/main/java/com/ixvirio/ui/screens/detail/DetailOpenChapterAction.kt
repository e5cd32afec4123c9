/*
 * Adapts DetailViewModel.openChapter into a no-argument callback and passes it the onReadChapter
 * function.
 */
package com.ixvirio.ui.screens.detail

class DetailOpenChapterAction(
    private val viewModel: DetailViewModel,
    private val onReadChapter: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.openChapter(onReadChapter)
    }
}
