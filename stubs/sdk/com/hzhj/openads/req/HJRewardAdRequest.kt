// Stand-in for the ad SDK's load request (outside code, not served by any package registry); see
// com.hzhj.openads.HJAdsSdk.
package com.hzhj.openads.req

class HJRewardAdRequest(
    val placementId: String,
    val userId: String,
    val options: Map<String, Any>,
)
