/*
 * Holds the state of one comic's detail page and drives it from repository calls. Construction
 * starts a favorite observer and a first load. A successful load stores the detail and may queue
 * the latest chapter for download if the settings allow it. The UI reads the one state flow, while
 * toggleFavorite and openChapter act only after a detail has loaded.
 */
package com.ixvirio.ui.screens.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.data.repository.DownloadRepository
import com.ixvirio.data.repository.LibraryRepository
import com.ixvirio.data.repository.SettingsRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class DetailViewModel(
    private val comicId: Long,
    private val repository: ComicRepository,
    private val libraryRepository: LibraryRepository,
    private val downloadRepository: DownloadRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(DetailUiState())
    val state: StateFlow<DetailUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Any non-null library record counts as a favorite, so this observer also overwrites
            // the value set in toggleFavorite once the write lands.
            libraryRepository.observeFavorite(comicId).collect { favorite ->
                _state.value = _state.value.copy(favorite = favorite != null)
            }
        }
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears an earlier error so a retry shows only loading. On failure, a fallback
            // message is used when the exception has none.
            _state.value = _state.value.copy(loading = true, error = null)
            runCatching { repository.detail(comicId) }
                .onSuccess { detail ->
                    _state.value = _state.value.copy(loading = false, detail = detail)
                    autoCacheLatest(detail)
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(loading = false, error = error.message ?: "详情加载失败")
                }
        }
    }

    fun toggleFavorite() {
        val detail = _state.value.detail ?: return
        // Set here at once, so a second tap before the observer above reports the write toggles
        // back instead of writing the same value again.
        val favorite = !_state.value.favorite
        _state.value = _state.value.copy(favorite = favorite)
        viewModelScope.launch {
            libraryRepository.setFavorite(detail, favorite)
        }
    }

    fun openChapter(onReady: (Long) -> Unit) {
        // Ignores taps while the chapter list is being fetched below.
        if (_state.value.openingChapter) return
        val detail = _state.value.detail ?: return
        // Prefers the start chapter, then the latest one, and treats ids of zero or below as
        // absent. For example, start 0 and latest 57 opens 57 without a network call.
        val detailChapterId = detail.startChapterId.takeIf { it > 0 } ?: detail.latestChapterId.takeIf { it > 0L }
        if (detailChapterId != null) {
            _state.value = _state.value.copy(openingChapter = false, error = null)
            onReady(detailChapterId)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(openingChapter = true, error = null)
            runCatching { repository.chapters(comicId) }
                .onSuccess { chapters ->
                    val chapterId = chapters.chapters.firstOrNull()?.chapterId
                    _state.value = _state.value.copy(openingChapter = false)
                    // Only the first listed chapter is used. An empty list or a non-positive id
                    // sets the no-chapters error instead.
                    if (chapterId != null && chapterId > 0) onReady(chapterId)
                    else _state.value = _state.value.copy(error = "暂无可用章节")
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(openingChapter = false, error = error.message ?: "章节打开失败")
                }
        }
    }

    private fun autoCacheLatest(detail: DetailData) {
        if (detail.latestChapterId <= 0) return
        viewModelScope.launch {
            // A failure while reading settings counts as off, so caching never touches the load
            // result. Only the first emitted settings value is read.
            val shouldCache = runCatching { settingsRepository.settings.first().autoCacheLatest }.getOrDefault(false)
            if (shouldCache) {
                downloadRepository.enqueue(detail, ChapterItem(detail.latestChapterId, detail.latestChapter))
            }
        }
    }
}
