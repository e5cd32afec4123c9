/*
 * Immutable state for the chapters screen, replaced through copy on every update.
 */
package com.ixvirio.ui.screens.chapters

import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.model.ChaptersData

/**
 * Loading starts true, so progress shows before any fetch finishes.
 */
data class ChaptersUiState(
    val loading: Boolean = true,
    val data: ChaptersData? = null,
    val descending: Boolean = false,
    val downloads: Map<Long, DownloadedChapterEntity> = emptyMap(),
    val error: String? = null,
)
