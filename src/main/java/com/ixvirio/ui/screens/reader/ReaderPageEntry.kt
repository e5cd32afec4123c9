/*
 * Pairs one image with its chapter's details, an optional local path and a chapter-start flag.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ComicImage

data class ReaderPageEntry(
    val chapterIndex: Int,
    val chapterId: Long,
    val chapterTitle: String,
    val image: ComicImage,
    val localPath: String?,
    val firstInChapter: Boolean
)
