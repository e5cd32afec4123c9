/*
 * Holds what the rank screen shows: a loading flag, the fetched data, the chosen list key and an
 * error message.
 */
package com.ixvirio.ui.screens.rank

import com.ixvirio.data.model.RankData

data class RankUiState(
    val loading: Boolean = true,
    val data: RankData? = null,
    val selected: String = "popular",
    val error: String? = null,
)
