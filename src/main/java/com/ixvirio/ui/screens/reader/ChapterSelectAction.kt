/*
 * Handles a chapter chosen in the catalog by first hiding the catalog in every case. It then
 * scrolls to the chapter if it is already loaded, and otherwise opens it.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixvirio.data.model.ImagesData

internal class ChapterSelectAction(
    private val data: ImagesData,
    private val viewModel: ReaderViewModel,
    private val onOpenChapter: (Long) -> Unit,
    private val catalogVisible: MutableState<Boolean>,
    private val state: State<ReaderUiState>
) : (Long) -> Unit {
    override fun invoke(chapterId: Long) {
        catalogVisible.value = false
        // Choosing the chapter whose id matches data's chapter id only closes the catalog.
        if (chapterId == data.chapterId) return
        if (state.value.loadedChapters.any { it.data.chapterId == chapterId }) {
            viewModel.requestScrollToChapter(chapterId)
        } else {
            onOpenChapter(chapterId)
        }
    }
}
