/*
 * Serializable related-comic record where only id is required; missing text fields decode as empty
 * strings.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RelatedComic(
    val id: Long,
    val title: String = "",
    val cover: String = "",
    val tags: String = "",
    val url: String = ""
)
