/*
 * Serializable ranking lists keyed by string; missing selected defaults to "all", missing lists to
 * empty.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RankData(
    val selected: String = "all",
    val lists: Map<String, RankList> = emptyMap(),
)
