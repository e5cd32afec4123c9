/*
 * Serializable ranked entry where only id is required; missing fields fall back to rank 0, empty
 * strings or no tags.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RankItem(
    val rank: Int = 0,
    val id: Long,
    val title: String = "",
    val cover: String = "",
    val tags: List<String> = emptyList(),
    val description: String = "",
    val hot: String = "",
    val url: String = "",
)
