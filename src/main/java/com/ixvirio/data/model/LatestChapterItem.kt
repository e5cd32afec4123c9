/*
 * Describes one latest-chapter entry, decoded with kotlinx.serialization from snake_case keys.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only chapter_id is required when decoding; other missing keys fall back to empty strings.
 */
@Serializable
data class LatestChapterItem(
    val title: String = "",
    @SerialName("update_time") val updateTime: String = "",
    @SerialName("chapter_id") val chapterId: Long,
    val url: String = ""
)
