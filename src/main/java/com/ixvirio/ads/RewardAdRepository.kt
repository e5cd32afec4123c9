package com.ixvirio.ads

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

class RewardAdRepository(
    private val context: Context
) {
    private object Keys {
        val date: Preferences.Key<String> = stringPreferencesKey("reward_date")
        val count: Preferences.Key<Int> = intPreferencesKey("reward_count")
    }

    /**
     * The refresh flow's value is ignored. Each of its emissions re-reads the count, so a day
     * change resets progress even without a store write.
     */
    val progress: Flow<DailyRewardProgress> = combine(
        rewardDateRefreshFlow(),
        // An unreadable store counts as empty; other errors propagate
        context.rewardAdDataStore.data.catch { throwable ->
            if (throwable is IOException) {
                emit(emptyPreferences())
            } else {
                throw throwable
            }
        }
    ) { _, preferences ->
        progressFrom(preferences)
    }
        .distinctUntilChanged()

    suspend fun snapshot(): DailyRewardProgress {
        return progressFrom(context.rewardAdDataStore.data.first())
    }

    suspend fun recordReward() {
        val today = rewardAdDateKey()
        // Read and write share one edit transaction, so concurrent calls don't lose increments.
        context.rewardAdDataStore.edit { preferences ->
            val rewardedCount = if (preferences[Keys.date] == today) {
                preferences[Keys.count] ?: 0
            } else {
                0
            }
            preferences[Keys.date] = today
            preferences[Keys.count] = rewardedCount + 1
        }
    }

    /**
     * A stale date reads as zero here, but the stored values are left unchanged.
     */
    private fun progressFrom(preferences: Preferences): DailyRewardProgress {
        val today = rewardAdDateKey()
        return DailyRewardProgress(
            dateKey = today,
            rewardedCount = if (preferences[Keys.date] == today) {
                preferences[Keys.count] ?: 0
            } else {
                0
            }
        )
    }
}
