package com.ixvirio.ads

private const val TAG = "RewardAdManager"

fun shouldRequireRewardUnlock(
    configLoaded: Boolean,
    adRequired: Boolean,
    requiredCount: Int,
    rewardedCount: Int
): Boolean {
    // A zero or negative requiredCount never gates, and nothing gates before the config has
    // loaded.
    return configLoaded && adRequired && requiredCount > 0 && rewardedCount < requiredCount
}
