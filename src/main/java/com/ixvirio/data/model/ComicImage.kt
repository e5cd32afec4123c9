/*
 * Serializable pair of a page number and a url; both are required when decoding.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ComicImage(
    val page: Int,
    val url: String,
)
