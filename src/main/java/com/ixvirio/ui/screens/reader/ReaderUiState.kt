/*
 * Reader screen state held as one immutable value, with separate loading and error fields for the
 * page images, the chapter list and the next chapter.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ChaptersData
import com.ixvirio.data.model.ImagesData

/**
 * Every field has a default, so ReaderUiState() means loading, nothing loaded yet, page 1 and the
 * screen kept on.
 */
data class ReaderUiState(
    val loading: Boolean = true,
    val data: ImagesData? = null,
    val comicCover: String = "",
    val localImages: Map<Int, String> = emptyMap(),
    val loadedChapters: List<LoadedReaderChapter> = emptyList(),
    val currentPage: Int = 1,
    val keepScreenOn: Boolean = true,
    val chapters: ChaptersData? = null,
    val chaptersLoading: Boolean = false,
    val chaptersDescending: Boolean = false,
    val chaptersError: String? = null,
    val nextChapterLoading: Boolean = false,
    val nextChapterError: String? = null,
    val scrollToChapterId: Long? = null,
    val error: String? = null,
)
