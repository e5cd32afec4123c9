/*
 * Holds one item's detail record, decoded with kotlinx.serialization, carrying its metadata, the
 * first and latest chapter, recent chapters and related entries; the nested LatestChapterItem and
 * RelatedComic lists are decoded by their own serializers.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload without it fails to decode, while any other absent key
 * falls back to an empty string, an empty list or zero; SerialName maps snake_case keys such as
 * chapter_count onto the camelCase properties.
 */
@Serializable
data class DetailData(
    val id: Long,
    val title: String = "",
    val cover: String = "",
    val author: String = "",
    val status: String = "",
    val categories: List<String> = emptyList(),
    val genres: List<String> = emptyList(),
    val topics: List<String> = emptyList(),
    val heat: String = "",
    val description: String = "",
    @SerialName("chapter_count") val chapterCount: Int = 0,
    @SerialName("last_updated") val lastUpdated: String = "",
    @SerialName("latest_chapter") val latestChapter: String = "",
    @SerialName("latest_chapter_id") val latestChapterId: Long = 0,
    @SerialName("latest_chapter_url") val latestChapterUrl: String = "",
    @SerialName("start_chapter") val startChapter: String = "",
    @SerialName("start_chapter_id") val startChapterId: Long = 0,
    @SerialName("start_chapter_url") val startChapterUrl: String = "",
    @SerialName("latest_chapters") val latestChapters: List<LatestChapterItem> = emptyList(),
    val related: List<RelatedComic> = emptyList(),
    @SerialName("source_url") val sourceUrl: String = ""
)
