// Stand-in for the rewarded-video ad SDK (outside code, not served by any package registry) that
// RewardAdManager calls. It holds only the members the app calls and reaches no ad network: by
// default every load answers onVideoAdLoadError (no fill), so the reading gate stays closed. Only
// a test's own call to HJAdsSdkReward.fillLoadsForTests makes loads fill, play and grant a reward.
package com.hzhj.openads

import android.app.Activity
import android.app.Application
import com.hzhj.openads.domain.HJAdError
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener
import com.hzhj.openads.req.HJRewardAdRequest

/**
 * The shared SDK instance. Starting records the app id and always succeeds; the switches are kept
 * but change nothing.
 */
class HJAdsSdk private constructor() {
    var appId: String = ""
        private set

    fun setAdult(adult: Boolean) = Unit

    fun setPersonalizedAdvertisingOn(on: Boolean) = Unit

    fun setDebugEnable(enable: Boolean) = Unit

    fun startWithAppId(application: Application, appId: String) {
        this.appId = appId
    }

    companion object {
        private val shared = HJAdsSdk()

        @JvmStatic
        fun sharedAds(): HJAdsSdk = shared
    }
}

/**
 * One rewarded-video ad. Callbacks run at once on the calling thread. Without fill a load answers
 * onVideoAdLoadError with code NO_FILL and the ad never becomes ready; showing an ad that is not
 * ready answers onVideoAdPlayError.
 */
class HJAdsSdkReward(
    private val activity: Activity,
    private val request: HJRewardAdRequest,
    private val listener: HJOnAdsSdkRewardListener,
) {
    var isReady: Boolean = false
        private set

    fun loadAd() {
        if (fillLoadsForTests) {
            isReady = true
            listener.onVideoAdLoadSuccess(request.placementId)
        } else {
            isReady = false
            listener.onVideoAdLoadError(HJAdError(NO_FILL, "no fill"), request.placementId)
        }
    }

    /**
     * A ready ad plays through at once: start, end, one granted reward, then close.
     */
    fun show(options: HashMap<String, Any>) {
        if (!isReady) {
            listener.onVideoAdPlayError(HJAdError(NOT_READY, "ad not ready"), request.placementId)
            return
        }
        isReady = false
        listener.onVideoAdPlayStart()
        listener.onVideoAdPlayEnd()
        listener.onVideoRewarded("test-${System.nanoTime()}", HJRewardVerify(true))
        listener.onVideoAdClosed()
    }

    fun destroy() {
        isReady = false
    }

    companion object {
        const val NO_FILL = 204
        const val NOT_READY = 400

        /**
         * FOR TESTS ONLY. False by default, and nothing in the app sets it: every load then fails
         * with no fill. A test sets it to true so that loads fill and a shown ad grants its reward,
         * and sets it back to false when done.
         */
        @JvmStatic
        @Volatile
        var fillLoadsForTests: Boolean = false
    }
}

/**
 * The SDK's verdict on a finished playback.
 */
class HJRewardVerify(private val reward: Boolean) {
    fun isReward(): Boolean = reward
}
