/*
 * Serializable ranked hot-list entry; only id is required, and rank is kept as text, defaulting to
 * empty like the other fields.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TodayHotItem(
    val id: Long,
    val rank: String = "",
    val title: String = "",
    val cover: String = "",
    val tags: String = "",
    /** 简介 */
    val description: String = "",
    val url: String = ""
)
