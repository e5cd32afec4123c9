/*
 * Loads a comic's chapter list into a single state flow, joins it with the live set of downloaded
 * chapters, and enqueues chapter downloads. Construction starts both the first load and a
 * collector on the library's downloads, and each updates only its own fields by copying the
 * current state. toggleSort only flips a flag, and ordering is left to whoever reads the state.
 */
package com.ixvirio.ui.screens.chapters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.data.repository.DownloadRepository
import com.ixvirio.data.repository.LibraryRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChaptersViewModel(
    private val comicId: Long,
    private val comicRepository: ComicRepository,
    private val downloadRepository: DownloadRepository,
    private val libraryRepository: LibraryRepository,
) : ViewModel() {
    internal val _state = MutableStateFlow(ChaptersUiState())
    val state: StateFlow<ChaptersUiState> = _state.asStateFlow()

    init {
        load()
        viewModelScope.launch {
            // Index downloaded chapters by chapter id
            libraryRepository.downloads.collect { downloads ->
                _state.value = _state.value.copy(downloads = downloads.associateBy { it.chapterId })
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // Clears an earlier error, so a retry shows loading instead of the old message.
            _state.value = _state.value.copy(loading = true, error = null)
            // Any exception becomes the error text, with a fixed fallback when its message is
            // null; data from an earlier success stays.
            runCatching { comicRepository.chapters(comicId) }
                .onSuccess { data -> _state.value = _state.value.copy(loading = false, data = data) }
                .onFailure { error -> _state.value = _state.value.copy(loading = false, error = error.message ?: "章节加载失败") }
        }
    }

    fun toggleSort() {
        _state.value = _state.value.copy(descending = !_state.value.descending)
    }

    fun download(chapter: ChapterItem) {
        // Does nothing before the chapters load, since the comic id and title come from that data.
        val data = _state.value.data ?: return
        viewModelScope.launch {
            downloadRepository.enqueue(
                DetailData(id = data.comicId, title = data.comicTitle),
                chapter,
            )
        }
    }
}
