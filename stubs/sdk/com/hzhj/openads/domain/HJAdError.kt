// Stand-in for the ad SDK's error value (outside code, not served by any package registry); see
// com.hzhj.openads.HJAdsSdk.
package com.hzhj.openads.domain

data class HJAdError(
    val code: Int,
    val msg: String?,
)
