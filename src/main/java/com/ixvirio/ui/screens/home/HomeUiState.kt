/*
 * Screen state for the home page: loading and refresh flags, loaded data, error text.
 */
package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.HomeData

data class HomeUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val data: HomeData? = null,
    val error: String? = null
)
