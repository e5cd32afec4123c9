/*
 * Describes one chapter as a serializable record, mapping snake_case keys to camelCase properties.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChapterItem(
    @SerialName("chapter_id")
    val chapterId: Long,
    val title: String = "",
    val number: Double? = null,
    @SerialName("is_special")
    val isSpecial: Boolean = false,
    @SerialName("is_new")
    val isNew: Boolean = false,
    val url: String = "",
    val order: Int = 0,
)
