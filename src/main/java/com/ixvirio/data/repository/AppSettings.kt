package com.ixvirio.data.repository

/**
 * Every flag defaults to on except autoCacheLatest. The server and password start empty, and
 * webtoonMode holds "paged" or "longStrip".
 */
data class AppSettings(
    val wifiOnlyDownload: Boolean = true,
    val highQualityImages: Boolean = true,
    val keepScreenOn: Boolean = true,
    val autoCacheLatest: Boolean = false,
    val apiBaseUrl: String = "",
    val password: String = "",
    val webtoonMode: String = "longStrip",
    val recentHistoryEnabled: Boolean = true,
    val recentItemLimit: Int = 50,
    val feedEnabled: Boolean = true,
    val feedRows: Int = 15
)
