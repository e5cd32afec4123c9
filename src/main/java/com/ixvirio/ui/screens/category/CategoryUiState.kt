/*
 * Immutable snapshot of the category screen: loading flags, fetched data, the active filter
 * params, error messages and the next page to request.
 */
package com.ixvirio.ui.screens.category

import com.ixvirio.data.model.CategoryData

data class CategoryUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val data: CategoryData? = null,
    val params: Map<String, String> = emptyMap(),
    val error: String? = null,
    val nextPage: Int? = null,
    val loadMoreError: String? = null,
)
