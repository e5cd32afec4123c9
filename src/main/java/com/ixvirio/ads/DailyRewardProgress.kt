/*
 * Reward count for one day, tagged with that day's date key.
 */
package com.ixvirio.ads

data class DailyRewardProgress(
    val dateKey: String,
    val rewardedCount: Int
)
