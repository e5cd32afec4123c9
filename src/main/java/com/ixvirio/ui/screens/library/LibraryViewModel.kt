package com.ixvirio.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.repository.LibraryRepository
import com.ixvirio.data.repository.SettingsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryViewModel(
    private val repository: LibraryRepository,
    settingsRepository: SettingsRepository,
) : ViewModel() {
    /**
     * Emits only once all three flows have produced a value. History, newest first, is cut to the
     * settings' recent-item limit. Upstream stays active 5 seconds after the last subscriber
     * leaves, so a brief unsubscribe keeps it running.
     */
    val state: StateFlow<LibraryUiState> = combine(
        repository.favorites,
        repository.history,
        settingsRepository.settings,
    ) { favorites, history, settings ->
        LibraryUiState(favorites = favorites, history = history.take(settings.recentItemLimit))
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
