/*
 * Describes one comic's chapter listing for kotlinx.serialization, mapping snake_case JSON keys
 * onto Kotlin properties.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only comic_id is required; any other absent key decodes to its default, such as sort "asc" or no
 * chapters.
 */
@Serializable
data class ChaptersData(
    @SerialName("comic_id") val comicId: Long,
    @SerialName("comic_title") val comicTitle: String = "",
    val total: Int = 0,
    val sort: String = "asc",
    val chapters: List<ChapterItem> = emptyList(),
    @SerialName("source_url") val sourceUrl: String = ""
)
