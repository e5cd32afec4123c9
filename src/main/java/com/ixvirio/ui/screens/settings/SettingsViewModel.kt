package com.ixvirio.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.repository.AppSettings
import com.ixvirio.data.repository.LibraryRepository
import com.ixvirio.data.repository.SettingsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * libraryRepository is held for the favourites export; nothing in this view model reads it yet.
 */
class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val libraryRepository: LibraryRepository,
) : ViewModel() {
    /**
     * Shows the defaults of AppSettings until the store's first read. Upstream stays active 5000 ms
     * after the last collector leaves.
     */
    val settings: StateFlow<AppSettings> = settingsRepository.settings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppSettings())

    /**
     * Each update writes one key in viewModelScope; the new value reaches settings once the store
     * emits it.
     */
    fun updateServer(value: String) { viewModelScope.launch { settingsRepository.setApiBaseUrl(value) } }

    fun updatePassword(value: String) { viewModelScope.launch { settingsRepository.setPassword(value) } }

    fun updateWebtoon(mode: String) { viewModelScope.launch { settingsRepository.setWebtoonMode(mode) } }

    fun updateKeepScreenOn(enabled: Boolean) { viewModelScope.launch { settingsRepository.setKeepScreenOn(enabled) } }

    fun updateWifiOnly(enabled: Boolean) { viewModelScope.launch { settingsRepository.setWifiOnly(enabled) } }

    fun updateAutoCacheLatest(enabled: Boolean) { viewModelScope.launch { settingsRepository.setAutoCacheLatest(enabled) } }

    fun updateRecentEnabled(enabled: Boolean) { viewModelScope.launch { settingsRepository.setRecentHistoryEnabled(enabled) } }

    fun updateRecentLimit(limit: Int) { viewModelScope.launch { settingsRepository.setRecentItemLimit(limit) } }

    fun updateFeed(enabled: Boolean) { viewModelScope.launch { settingsRepository.setFeedEnabled(enabled) } }

    fun updateFeed(rows: Int) { viewModelScope.launch { settingsRepository.setFeedRows(rows) } }
}
