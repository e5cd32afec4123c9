/*
 * Models one ranked list decoded with kotlinx.serialization; every field has a default, so absent
 * JSON keys decode as empty or zero.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key source_url maps to sourceUrl, and nothing ties total to items.size.
 */
@Serializable
data class RankList(
    val key: String = "",
    val name: String = "",
    val title: String = "",
    val total: Int = 0,
    val items: List<RankItem> = emptyList(),
    @SerialName("source_url") val sourceUrl: String = ""
)
