/*
 * Holds the detail screen's display state as one immutable snapshot.
 */
package com.ixvirio.ui.screens.detail

import com.ixvirio.data.model.DetailData

/**
 * By default, loading with no detail.
 */
data class DetailUiState(
    val loading: Boolean = true,
    val detail: DetailData? = null,
    val favorite: Boolean = false,
    val openingChapter: Boolean = false,
    val error: String? = null,
)
