// Stand-in for the ad SDK's reward listener (outside code, not served by any package registry);
// see com.hzhj.openads.HJAdsSdk. It declares the callbacks RewardAdManager overrides.
package com.hzhj.openads.listener

import com.hzhj.openads.HJRewardVerify
import com.hzhj.openads.domain.HJAdError

interface HJOnAdsSdkRewardListener {
    fun onVideoAdLoadSuccess(placement: String)
    fun onVideoAdPlayStart()
    fun onVideoAdClicked()
    fun onVideoAdPlayEnd()
    fun onVideoRewarded(transId: String?, rewardVerify: HJRewardVerify?)
    fun onVideoAdClosed()
    fun onVideoAdLoadError(error: HJAdError?, placement: String)
    fun onVideoAdPlayError(error: HJAdError?, placement: String)
}
