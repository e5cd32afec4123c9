/*
 * Gates reading behind rewarded videos. initialize reads the remote config, starts the ad SDK and
 * fixes the daily quota, after which prepare and playOrLoad create, load and show an ad bound to
 * the current activity. The SDK callbacks in rewardListener move the loading, ready, playing and
 * error flags of one StateFlow. The reward count comes from RewardAdRepository, both as a flow
 * collected from construction and as snapshots taken after closes and refreshes. prepare and
 * playOrLoad do nothing until the state shows both sdkInitialized and unlockRequired, so
 * initialize must complete first.
 */
package com.ixvirio.ads

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.hzhj.openads.HJAdsSdk
import com.hzhj.openads.HJAdsSdkReward
import com.hzhj.openads.HJRewardVerify
import com.hzhj.openads.domain.HJAdError
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener
import com.hzhj.openads.req.HJRewardAdRequest
import com.ixvirio.data.model.RemoteAppConfig
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

private const val TAG = "RewardAdManager"

/**
 * True only when the config is loaded, ads are required, the quota is positive and not yet met;
 * requiredCount 2 gives true with rewardedCount 1 and false with 2, and requiredCount 0 always
 * gives false.
 */
fun shouldRequireRewardUnlock(
    configLoaded: Boolean,
    adRequired: Boolean,
    requiredCount: Int,
    rewardedCount: Int
): Boolean {
    return configLoaded && adRequired && requiredCount > 0 && rewardedCount < requiredCount
}

class RewardAdManager(
    private val application: Application,
    private val repository: RewardAdRepository,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main.immediate runs a
     * launch inline up to its first suspension when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Used by runOnMain to move calls made from other threads onto the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val _state = MutableStateFlow(RewardAdState())
    val state: StateFlow<RewardAdState> = _state.asStateFlow()

    /**
     * Set once startWithAppId returns without throwing; after that startSdk never restarts the
     * SDK.
     */
    private var sdkStarted = false
    /**
     * configuredAppId and placementId keep their earlier values when a later initialize fails, so
     * a bad config does not wipe ids from a good one.
     */
    private var configuredAppId: String = ""
    private var placementId: String = ""
    /**
     * Weak so the manager does not keep the activity alive; ensureRewardAd compares it by
     * identity.
     */
    private var hostActivity: WeakReference<Activity?> = WeakReference(null)
    /**
     * Null until ensureRewardAd first runs; it is replaced when a different activity asks, unless
     * an ad is playing.
     */
    private var rewardAd: HJAdsSdkReward? = null

    // Guards against granting the reward more than once per playback.
    private var rewardedInCurrentPlay = false

    /**
     * Passed to every HJAdsSdkReward this manager creates.
     */
    private val rewardListener = object : HJOnAdsSdkRewardListener {
        override fun onVideoAdLoadSuccess(placement: String) {
            _state.update {
                it.copy(
                    loading = false,
                    ready = true,
                    error = null,
                )
            }
        }

        override fun onVideoAdPlayStart() {
            _state.update {
                it.copy(
                    loading = false,
                    ready = false,
                    playing = true,
                    error = null,
                )
            }
        }

        override fun onVideoAdClicked() = Unit

        override fun onVideoAdPlayEnd() = Unit

        // A missing or failed verification only sets an error and leaves the guard clear, so a
        // later verified callback in the same playback can still count. Once counted, the store is
        // bumped and the progress flow delivers the new value. If saving fails, the count rises in
        // memory only, for example 1 to 2, and is lost at the next snapshot or flow emission that
        // reads the store.
        override fun onVideoRewarded(transId: String?, rewardVerify: HJRewardVerify?) {
            val rewardSatisfied = rewardVerify?.isReward() == true
            if (!rewardSatisfied) {
                _state.update {
                    it.copy(error = "未满足奖励条件，请重新观看。")
                }
                return
            }
            if (rewardedInCurrentPlay) return
            rewardedInCurrentPlay = true

            scope.launch {
                runCatching {
                    repository.recordReward()
                }.onFailure { throwable ->
                    Log.e(TAG, "保存广告奖励失败", throwable)
                    applyProgress(_state.value.rewardedCount + 1)
                }
            }
        }

        // Clears the play flags, then re-reads the stored count and, while the quota is still
        // unmet, starts loading the next ad at once.
        override fun onVideoAdClosed() {
            _state.update {
                it.copy(
                    loading = false,
                    ready = false,
                    playing = false,
                    error = null,
                )
            }
            scope.launch {
                runCatching { repository.snapshot() }
                    .onSuccess { applyProgress(it.rewardedCount) }
                    .onFailure { throwable ->
                        Log.w(TAG, "关闭广告后刷新进度失败", throwable)
                    }
                // unlockRequired is read after the snapshot is applied, so reaching the quota on
                // this close skips the reload.
                if (_state.value.unlockRequired && rewardAd != null) {
                    loadAd()
                }
            }
            // Cleared so the next playback can grant a reward again.
            rewardedInCurrentPlay = false
        }

        // rewardAd is kept; the next playOrLoad retries loadAd on the same instance.
        override fun onVideoAdLoadError(error: HJAdError?, placement: String) {
            Log.w(TAG, "广告加载失败: ${error?.code} ${error?.msg}")
            _state.update {
                it.copy(
                    loading = false,
                    ready = false,
                    error = "广告加载失败，请点击按钮重试。",
                )
            }
        }

        override fun onVideoAdPlayError(error: HJAdError?, placement: String) {
            Log.w(TAG, "广告播放失败: ${error?.code} ${error?.msg}")
            _state.update {
                it.copy(
                    loading = false,
                    ready = false,
                    playing = false,
                    error = "广告播放失败，请点击按钮重试。",
                )
            }
        }
    }

    /**
     * Keeps rewardedCount in step with the store, including the drop to 0 at the day change; a
     * failed read is logged and ends this collection, after which only snapshots update the count.
     */
    init {
        scope.launch {
            repository.progress
                .catch { throwable ->
                    Log.w(TAG, "读取广告进度失败", throwable)
                }
                .collect { progress ->
                    _state.update {
                        it.copy(rewardedCount = progress.rewardedCount)
                    }
                }
        }
    }

    /**
     * Ads are required only if the config enables them with a positive count, both trimmed ids are
     * non-blank and the SDK starts; otherwise requiredCount is 0 and adRequired false. For
     * example, adCount 3 with a blank jlid yields the incomplete-config error, while isAdEnabled
     * false yields no error at all.
     */
    suspend fun initialize(config: RemoteAppConfig) {
        val normalizedAppId = config.appid.trim()
        val normalizedPlacementId = config.jlid.trim()
        val hasAdBlock = config.isAdEnabled && config.adCount > 0
        val hasValidCredentials = hasAdBlock && normalizedAppId.isNotBlank() && normalizedPlacementId.isNotBlank()
        val initialized = if (hasValidCredentials) {
            startSdk(normalizedAppId)
        } else {
            false
        }

        // On failure the count already held in state is kept, not reset.
        val progress = runCatching {
            repository.snapshot()
        }.onFailure { throwable ->
            Log.w(TAG, "读取广告进度失败", throwable)
        }.getOrNull()

        configuredAppId = if (initialized) normalizedAppId else configuredAppId
        placementId = if (initialized) normalizedPlacementId else placementId

        _state.update { current ->
            current.copy(
                configLoaded = true,
                sdkInitialized = initialized,
                requiredCount = if (initialized) config.adCount else 0,
                rewardedCount = progress?.rewardedCount ?: current.rewardedCount,
                adRequired = initialized,
                message = config.adtext.ifBlank {
                    "观看一次广告即可继续阅读，感谢你的支持。"
                },
                buttonText = config.adbtn.ifBlank { "确认" },
                error = when {
                    // Checked in this order so disabled ads are not reported as an error and only
                    // the first failing stage is named.
                    !hasAdBlock -> null
                    !hasValidCredentials -> "广告配置不完整，已跳过本次解锁。"
                    !initialized -> "广告初始化失败，已跳过本次解锁。"
                    else -> null
                },
            )
        }
    }

    /**
     * Preloads without showing: binds an ad to the activity and loads it unless it is already
     * ready or a load or playback is under way.
     */
    fun prepare(activity: Activity) {
        runOnMain {
            val currentState = _state.value
            if (!currentState.unlockRequired || !currentState.sdkInitialized) return@runOnMain
            ensureRewardAd(activity)
            // Read again because ensureRewardAd may have just cleared ready and loading for a new
            // ad.
            val loadedState = _state.value
            val ad = rewardAd
            if (ad != null && ad.isReady) return@runOnMain
            if (loadedState.loading || loadedState.playing) return@runOnMain
            loadAd()
        }
    }

    /**
     * Shows the ad if ready, otherwise only starts a load, so the caller must call again once
     * ready turns true.
     */
    fun playOrLoad(activity: Activity) {
        runOnMain {
            val currentState = _state.value
            if (!currentState.unlockRequired || !currentState.sdkInitialized) return@runOnMain
            ensureRewardAd(activity)
            // Can still be null when ensureRewardAd skipped creation because a playback was under
            // way.
            val ad = rewardAd ?: return@runOnMain
            if (ad.isReady) {
                // playing is set before show, so ensureRewardAd will not swap out the ad while it
                // starts.
                _state.update { it.copy(loading = false, playing = true, error = null) }
                runCatching {
                    ad.show(HashMap())
                }.onFailure { throwable ->
                    Log.w(TAG, "播放激励广告失败", throwable)
                    _state.update {
                        it.copy(
                            ready = false,
                            playing = false,
                            error = "广告播放失败，请点击按钮重试。",
                        )
                    }
                }
            } else {
                loadAd()
            }
        }
    }

    /**
     * Runs in the background and returns at once; failures are only logged.
     */
    fun refreshProgress() {
        scope.launch {
            runCatching {
                repository.snapshot()
            }.onSuccess { progress ->
                applyProgress(progress.rewardedCount)
            }.onFailure { throwable ->
                Log.w(TAG, "刷新广告进度失败", throwable)
            }
        }
    }

    /**
     * Runs SDK setup on the main thread and returns true on the first successful start; after that
     * it returns true only for the same app id, so starting with "a1" and later asking for "a2"
     * gives false without a restart.
     */
    private suspend fun startSdk(appId: String): Boolean {
        return withContext(Dispatchers.Main.immediate) {
            if (sdkStarted) return@withContext configuredAppId == appId

            runCatching {
                val sdk = HJAdsSdk.sharedAds()
                sdk.setAdult(true)
                sdk.setPersonalizedAdvertisingOn(true)
                sdk.setDebugEnable(false)
                sdk.startWithAppId(application, appId)
                sdkStarted = true
            }.onFailure { throwable ->
                Log.e(TAG, "广告 SDK 初始化失败", throwable)
            }.isSuccess
        }
    }

    /**
     * Builds a new ad when there is none or the host activity changed, destroying the old one only
     * after its replacement exists. ready and loading are cleared because the fresh ad has loaded
     * nothing, and the method returns unchanged while playing so the ad on screen is not
     * destroyed.
     */
    private fun ensureRewardAd(activity: Activity) {
        val sameHost = hostActivity.get() === activity
        if (rewardAd != null && sameHost) return
        if (_state.value.playing) return

        val oldAd = rewardAd
        hostActivity = WeakReference(activity)
        rewardAd = HJAdsSdkReward(
            activity,
            HJRewardAdRequest(placementId, "", emptyMap()),
            rewardListener,
        )
        oldAd?.destroy()
        _state.update { it.copy(ready = false, loading = false, error = null) }
    }

    /**
     * Skips while loading or playing so repeated taps do not stack loads; a thrown exception ends
     * in the same state as an SDK load error.
     */
    private fun loadAd() {
        val ad = rewardAd ?: return
        if (_state.value.loading || _state.value.playing) return
        _state.update { it.copy(loading = true, ready = false, error = null) }
        runCatching {
            ad.loadAd()
        }.onFailure { throwable ->
            Log.w(TAG, "加载激励广告失败", throwable)
            _state.update {
                it.copy(
                    loading = false,
                    ready = false,
                    error = "广告加载失败，请点击按钮重试。",
                )
            }
        }
    }

    private fun applyProgress(rewardedCount: Int) {
        _state.update { it.copy(rewardedCount = rewardedCount) }
    }

    /**
     * Runs inline on the main thread and posts otherwise; a posted block runs later, so callers
     * cannot expect the state to have changed when this returns.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}
