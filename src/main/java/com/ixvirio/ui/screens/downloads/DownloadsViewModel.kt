/*
 * Shows the repository's downloaded chapters to the UI as a state flow, and passes delete and
 * retry actions to the repository on the view model's coroutine scope.
 */
package com.ixvirio.ui.screens.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.repository.DownloadRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DownloadsViewModel(
    private val repository: DownloadRepository
) : ViewModel() {
    /**
     * Starts as an empty list and keeps collecting the repository for 5000 ms after the last
     * subscriber leaves.
     */
    val downloads: StateFlow<List<DownloadedChapterEntity>> = repository.downloads.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun delete(chapterId: Long) { viewModelScope.launch { repository.delete(chapterId) } }
    /**
     * Builds new comic and chapter models from the saved ids and titles, then enqueues them again.
     */
    fun retry(item: DownloadedChapterEntity) {
        viewModelScope.launch {
            repository.enqueue(
                DetailData(item.comicId, item.comicTitle),
                ChapterItem(item.chapterId, item.chapterTitle)
            )
        }
    }
}
