/*
 * Holds one chapter's image list and its chapter and comic details, decoded from JSON with
 * kotlinx.serialization.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only chapter_id is required when decoding; any other missing key falls back to an empty string,
 * zero or an empty list.
 */
@Serializable
data class ImagesData(
    @SerialName("chapter_id") val chapterId: Long,
    @SerialName("chapter_title") val chapterTitle: String = "",
    @SerialName("comic_id") val comicId: Long = 0,
    @SerialName("comic_title") val comicTitle: String = "",
    val total: Int = 0,
    val images: List<ComicImage> = emptyList(),
    @SerialName("previous_chapter_url") val previousChapterUrl: String = "",
    @SerialName("next_chapter_url") val nextChapterUrl: String = "",
    @SerialName("source_url") val sourceUrl: String = ""
)
