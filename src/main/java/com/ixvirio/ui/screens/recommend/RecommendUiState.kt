/*
 * Holds the recommend screen's state, which starts in loading with neither home data nor an error.
 */
package com.ixvirio.ui.screens.recommend

import com.ixvirio.data.model.HomeData

data class RecommendUiState(
    val loading: Boolean = true,
    val data: HomeData? = null,
    val error: String? = null
)
