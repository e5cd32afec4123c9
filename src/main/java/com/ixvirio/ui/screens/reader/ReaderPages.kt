package com.ixvirio.ui.screens.reader

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The chapter id in a chapter URL's `id` query parameter, or 0 when the URL is blank, unparsable
 * or has no numeric id.
 */
internal fun extractId(url: String): Long {
    return url.toHttpUrlOrNull()?.queryParameter("id")?.toLongOrNull() ?: 0L
}

/**
 * Flattens the loaded chapters into one entry per page, chapter after chapter in load order. The
 * reader shows exactly one list item per entry, so an entry's index is its global page index.
 */
internal fun readerPageEntries(loadedChapters: List<LoadedReaderChapter>): List<ReaderPageEntry> {
    return loadedChapters.flatMapIndexed { chapterIndex, loaded ->
        loaded.data.images.mapIndexed { index, image ->
            ReaderPageEntry(
                chapterIndex = chapterIndex,
                chapterId = loaded.data.chapterId,
                chapterTitle = loaded.data.chapterTitle,
                image = image,
                localPath = loaded.localImages[image.page],
                firstInChapter = index == 0
            )
        }
    }
}

/**
 * The global index of the first page of the chapter, counted as in [readerPageEntries]; null when
 * that chapter is not loaded.
 */
internal fun readerChapterStartIndex(loadedChapters: List<LoadedReaderChapter>, chapterId: Long): Int? {
    var start = 0
    loadedChapters.forEach { loaded ->
        if (loaded.data.chapterId == chapterId) return start
        start += loaded.data.images.size
    }
    return null
}

/**
 * Maps a global page index to its chapter and 1-based page within that chapter; null when the
 * index lies outside the loaded pages (for example the footer after them).
 */
internal fun resolveReaderPosition(loadedChapters: List<LoadedReaderChapter>, globalIndex: Int): ReaderPosition? {
    if (globalIndex < 0) return null
    var start = 0
    loadedChapters.forEachIndexed { chapterIndex, loaded ->
        val size = loaded.data.images.size
        if (globalIndex < start + size) return ReaderPosition(chapterIndex, globalIndex - start + 1)
        start += size
    }
    return null
}
