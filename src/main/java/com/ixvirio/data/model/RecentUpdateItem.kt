/*
 * Holds one recent-update entry decoded from serialized data, mapping the snake_case update_time
 * and update_label keys onto camelCase properties.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without it, while any other missing key becomes an
 * empty string.
 */
@Serializable
data class RecentUpdateItem(
    val id: Long,
    val title: String = "",
    val cover: String = "",
    val chapter: String = "",
    val tags: String = "",
    val description: String = "",
    @SerialName("update_time") val updateTime: String = "",
    @SerialName("update_label") val updateLabel: String = "",
    val url: String = "",
)
