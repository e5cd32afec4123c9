/*
 * Describes one recommended item for kotlinx serialization, keyed by a required numeric id.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

/**
 * Every field except id defaults to an empty string, so decoded input may omit it.
 */
@Serializable
data class TodayRecommendItem(
    val id: Long,
    val rank: String = "",
    val title: String = "",
    val cover: String = "",
    val tags: String = "",
    val heat: String = "",
    val url: String = ""
)
