/*
 * Stores how many rewarded ads were watched today in a preferences DataStore as a date key plus a
 * count, so any count under an older date reads as 0. progress combines the store with a ticker
 * that fires just after each local midnight, so collectors see the daily reset without a write.
 * snapshot reads once, and recordReward increments inside a single edit. Dates follow the default
 * time zone at the moment of each call.
 */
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
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

class RewardAdRepository(
    private val context: Context
) {
    private object Keys {
        val date: Preferences.Key<String> = stringPreferencesKey("reward_date")
        val count: Preferences.Key<Int> = intPreferencesKey("reward_count")
    }

    /**
     * Recomputes on a store change or a midnight tick; distinctUntilChanged drops ticks that
     * change nothing, but a new day still emits because dateKey differs even when the count stays
     * 0.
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

    /**
     * Unlike progress, an IOException from the store reaches the caller.
     */
    suspend fun snapshot(): DailyRewardProgress {
        return progressFrom(context.rewardAdDataStore.data.first())
    }

    /**
     * A stale stored date restarts from 0, so the first reward of a day stores 1 whatever the old
     * count was.
     */
    suspend fun recordReward() {
        val today = rewardAdDateKey()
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

internal val Context.rewardAdDataStore: DataStore<Preferences> by preferencesDataStore(name = "reward_ad_progress")

/**
 * Locale.US keeps the digits ASCII; the time zone decides which calendar day a given instant falls
 * on.
 */
fun rewardAdDateKey(epochMillis: Long = System.currentTimeMillis(), timeZone: TimeZone = TimeZone.getDefault()): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        this.timeZone = timeZone
    }
    return formatter.format(Date(epochMillis))
}

/**
 * The first emission lets combine produce a value at once instead of waiting for midnight.
 */
internal fun rewardDateRefreshFlow(): Flow<Unit> = flow {
    emit(Unit)
    while (true) {
        delay(millisUntilNextRewardDay())
        emit(Unit)
    }
}

/**
 * Targets one second after the next local midnight so the tick lands after the date key has
 * changed, with at least one second of wait; at 23:59:59.500 the result is 1500 ms.
 */
private fun millisUntilNextRewardDay(nowMillis: Long = System.currentTimeMillis()): Long {
    val nextDay = Calendar.getInstance().apply {
        timeInMillis = nowMillis
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.SECOND, 1)
    }.timeInMillis
    return (nextDay - nowMillis).coerceAtLeast(1000L)
}
