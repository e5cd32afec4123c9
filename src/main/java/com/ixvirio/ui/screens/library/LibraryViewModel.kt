package com.ixvirio.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.repository.LibraryRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryViewModel(
    private val repository: LibraryRepository,
) : ViewModel() {
    /**
     * Emits only once both flows have produced a value. Upstream stays active 5 seconds after the
     * last subscriber leaves, so a brief unsubscribe keeps it running.
     */
    val state: StateFlow<LibraryUiState> = combine(
        repository.favorites,
        repository.history,
    ) { favorites, history ->
        LibraryUiState(favorites = favorites, history = history)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibraryUiState())

    /**
     * Work runs in viewModelScope and is cancelled if the view model is cleared.
     */
    fun removeFavorite(comicId: Long) {
        viewModelScope.launch {
            repository.removeFavorite(comicId)
        }
    }

    fun removeHistory(comicId: Long) {
        viewModelScope.launch {
            repository.removeHistory(comicId)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearHistory()
        }
    }
}
