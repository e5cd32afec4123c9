/*
 * Stores the user's settings in a Preferences DataStore and offers them as a stream of
 * AppSettings. The settings flow turns each stored snapshot into an AppSettings object and fills
 * any missing key with a fixed default. Each setter writes one key through the shared update
 * helper. The DataStore then sends a new snapshot to everyone collecting the flow. All reads and
 * writes use the same delegated store, so the key names in Keys must stay the same for saved
 * values to be found again.
 */
package com.ixvirio.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The delegate creates the store once and returns that same instance on later reads, so every
 * repository works on one file.
 */
private val Context.settingsDataStore by preferencesDataStore(name = "app_settings")

class SettingsRepository(
    private val context: Context,
) {
    val settings: Flow<AppSettings> = context.settingsDataStore.data
        // An unreadable store falls back to the defaults below.
        .catch { error ->
            if (error is IOException) {
                // An empty snapshot makes every lookup below return null, so each field takes its
                // default and the flow keeps going instead of failing.
                emit(emptyPreferences())
            } else {
                // Any exception other than IOException is passed on to the collector.
                throw error
            }
        }
        .map { preferences ->
            AppSettings(
                wifiOnlyDownload = preferences[Keys.wifiOnly] ?: true,
                highQualityImages = preferences[Keys.highQuality] ?: true,
                keepScreenOn = preferences[Keys.keepScreenOn] ?: true,
                autoCacheLatest = preferences[Keys.autoCacheLatest] ?: false,
                apiBaseUrl = preferences[Keys.apiBaseUrl] ?: "",
                password = preferences[Keys.password] ?: "",
                webtoonMode = preferences[Keys.webtoonMode] ?: "longStrip",
                recentHistoryEnabled = preferences[Keys.recentHistoryEnabled] ?: true,
                recentItemLimit = preferences[Keys.recentItemLimit] ?: 50,
                feedEnabled = preferences[Keys.feedEnabled] ?: true,
                feedRows = preferences[Keys.feedRows] ?: 15,
            )
        }

    suspend fun setWifiOnly(value: Boolean) = update(Keys.wifiOnly, value)

    suspend fun setHighQuality(value: Boolean) = update(Keys.highQuality, value)

    suspend fun setKeepScreenOn(value: Boolean) = update(Keys.keepScreenOn, value)

    suspend fun setAutoCacheLatest(value: Boolean) = update(Keys.autoCacheLatest, value)

    suspend fun setApiBaseUrl(value: String) = update(Keys.apiBaseUrl, value)

    suspend fun setPassword(value: String) = update(Keys.password, value)

    suspend fun setWebtoonMode(value: String) = update(Keys.webtoonMode, value)

    suspend fun setRecentHistoryEnabled(value: Boolean) = update(Keys.recentHistoryEnabled, value)

    suspend fun setRecentItemLimit(value: Int) = update(Keys.recentItemLimit, value)

    suspend fun setFeedEnabled(value: Boolean) = update(Keys.feedEnabled, value)

    suspend fun setFeedRows(value: Int) = update(Keys.feedRows, value)

    // Runs an edit that writes a single key, and the call returns once the change is saved. No
    // value is range-checked here, so a recent item limit of 0 or a negative row count is stored
    // as given.
    private suspend fun <T> update(key: Preferences.Key<T>, value: T) {
        context.settingsDataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    private object Keys {
        val wifiOnly = booleanPreferencesKey("wifi_only_download")
        val highQuality = booleanPreferencesKey("high_quality_images")
        val keepScreenOn = booleanPreferencesKey("keep_screen_on")
        val autoCacheLatest = booleanPreferencesKey("auto_cache_latest")
        val apiBaseUrl = stringPreferencesKey("api_base_url")
        val password = stringPreferencesKey("password")
        val webtoonMode = stringPreferencesKey("webtoon_mode")
        val recentHistoryEnabled = booleanPreferencesKey("recent_history_enabled")
        val recentItemLimit = intPreferencesKey("recent_item_limit")
        val feedEnabled = booleanPreferencesKey("feed_enabled")
        val feedRows = intPreferencesKey("feed_rows")
    }
}
