/*
 * Holds the home screen state as a StateFlow and fills it from the repository's home() call,
 * starting once on construction. Each load first marks the request in progress, then replaces the
 * state on success or records an error.
 */
package com.ixvirio.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.data.repository.ComicRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: ComicRepository
) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load(refresh: Boolean = false) {
        viewModelScope.launch {
            // With refresh=true, loading stays false and the old data is kept, so the content
            // stays visible during a pull-to-refresh.
            _state.value = _state.value.copy(loading = !refresh, refreshing = refresh, error = null)
            runCatching { repository.home() }
                .onSuccess { data -> _state.value = HomeUiState(loading = false, refreshing = false, data = data) }
                .onFailure { e -> _state.value = _state.value.copy(loading = false, refreshing = false, error = e.message ?: "首页加载失败") }
        }
    }
}
