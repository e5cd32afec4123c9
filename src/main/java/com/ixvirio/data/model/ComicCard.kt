/*
 * Serializable comic entry needing only an id; every text field defaults to empty when absent.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ComicCard(
    val id: Long,
    val title: String = "",
    val cover: String = "",
    val score: String = "",
    val status: String = "",
    val meta: String = "",
    val url: String = "",
)
