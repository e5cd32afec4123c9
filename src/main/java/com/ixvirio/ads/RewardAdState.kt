/*
 * Immutable snapshot of a reward-ad unlock flow: config, SDK, loading and playback flags plus
 * display text, with two properties derived from the counts on each read.
 */
package com.ixvirio.ads

data class RewardAdState(
    val configLoaded: Boolean = false,
    val adRequired: Boolean = false,
    val requiredCount: Int = 0,
    val rewardedCount: Int = 0,
    val sdkInitialized: Boolean = false,
    val loading: Boolean = false,
    val ready: Boolean = false,
    val playing: Boolean = false,
    val message: String = "",
    val buttonText: String = "确认",
    val error: String? = null,
) {
    /**
     * Recomputed on every access from the config flag, ad flag and both counts.
     */
    val unlockRequired: Boolean
        get() = shouldRequireRewardUnlock(configLoaded, adRequired, requiredCount, rewardedCount)

    /**
     * Only set when more than one reward is needed and unlock is still required; the shown count
     * is capped, so 5 rewarded of 3 shows 3/3.
     */
    val progressText: String?
        get() = if (adRequired && requiredCount > 1 && unlockRequired) {
            "今日已完成 ${rewardedCount.coerceAtMost(requiredCount)}/$requiredCount"
        } else {
            null
        }
}
