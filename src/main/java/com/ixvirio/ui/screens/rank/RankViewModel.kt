/*
 * Fetches ranking data from the repository when created and on each load call, and publishes
 * RankUiState through a read-only StateFlow. select only changes which list key is shown.
 */
package com.ixvirio.ui.screens.rank

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.repository.ComicRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RankViewModel(private val repository: ComicRepository) : ViewModel() {
    private val _state = MutableStateFlow(RankUiState())
    val state: StateFlow<RankUiState> = _state.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error but keeps old data visible while reloading.
            _state.value = _state.value.copy(loading = true, error = null)
            runCatching { repository.rank("all") }.onSuccess { data ->
                // Prefer the "popular" list, otherwise fall back to the first available one
                val key = if (data.lists.containsKey("popular")) "popular" else data.lists.keys.firstOrNull().orEmpty()
                // Builds a fresh state instead of copying, so any earlier selection is replaced by
                // the chosen key.
                _state.value = RankUiState(loading = false, data = data, selected = key)
            }.onFailure {
                // Keeps the previous data and selection. An exception without a message falls back
                // to the built-in text.
                _state.value = _state.value.copy(loading = false, error = it.message ?: "排行榜加载失败")
            }
        }
    }

    fun select(key: String) { _state.value = _state.value.copy(selected = key) }
}
