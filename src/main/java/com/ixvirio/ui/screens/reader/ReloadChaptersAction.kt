/*
 * Callback that reloads this comic's chapter list, passing true to the view model's loader.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ImagesData

internal class ReloadChaptersAction(
    private val viewModel: ReaderViewModel,
    private val data: ImagesData
) : () -> Unit {
    override fun invoke() {
        viewModel.loadChapters(data.comicId, true)
    }
}
