package com.ixvirio.data.repository

/**
 * Every flag defaults to on except autoCacheLatest.
 */
data class AppSettings(
    val wifiOnlyDownload: Boolean = true,
    val highQualityImages: Boolean = true,
    val keepScreenOn: Boolean = true,
    val autoCacheLatest: Boolean = false
)
