package com.ixvirio.ads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal val Context.rewardAdDataStore: DataStore<Preferences> by preferencesDataStore(name = "reward_ad_progress")

fun rewardAdDateKey(epochMillis: Long = System.currentTimeMillis(), timeZone: TimeZone = TimeZone.getDefault()): String {
    // Locale.US keeps ASCII digits whatever the device language, so stored keys match.
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        this.timeZone = timeZone
    }
    return formatter.format(Date(epochMillis))
}

internal fun rewardDateRefreshFlow(): Flow<Unit> = flow {
    // Emits at once, then again after each local midnight.
    emit(Unit)
    while (true) {
        delay(millisUntilNextRewardDay())
        emit(Unit)
    }
}

private fun millisUntilNextRewardDay(nowMillis: Long = System.currentTimeMillis()): Long {
    val nextDay = Calendar.getInstance().apply {
        timeInMillis = nowMillis
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Waking one second past midnight guarantees the date key has already changed.
        add(Calendar.SECOND, 1)
    }.timeInMillis
    // The one-second floor stops the loop spinning on a zero or negative gap.
    return (nextDay - nowMillis).coerceAtLeast(1000L)
}
