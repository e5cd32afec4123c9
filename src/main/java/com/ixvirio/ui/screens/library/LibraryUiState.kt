/*
 * Immutable snapshot of the library screen's lists, both empty until data arrives.
 */
package com.ixvirio.ui.screens.library

import com.ixvirio.data.local.FavoriteComicEntity
import com.ixvirio.data.local.ReadingHistoryEntity

data class LibraryUiState(
    val favorites: List<FavoriteComicEntity> = emptyList(),
    val history: List<ReadingHistoryEntity> = emptyList(),
)
