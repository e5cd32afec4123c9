/*
 * Loads home data from the repository into a read-only state flow. The load runs once at creation
 * and again on each load() call.
 */
package com.ixvirio.ui.screens.recommend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.data.repository.ComicRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecommendViewModel(
    private val repository: ComicRepository
) : ViewModel() {
    private val _state = MutableStateFlow(RecommendUiState())
    val state: StateFlow<RecommendUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Keeps any earlier data on screen during a reload and clears only the old error.
            _state.value = _state.value.copy(loading = true, error = null)
            // Failures are caught, and a fresh state then holds either the data or the message,
            // with a fixed fallback text when the message is null.
            runCatching { repository.home() }
                .onSuccess { _state.value = RecommendUiState(loading = false, data = it) }
                .onFailure { _state.value = RecommendUiState(loading = false, error = it.message ?: "推荐内容加载失败") }
        }
    }
}
