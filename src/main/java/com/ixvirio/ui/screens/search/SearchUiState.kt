/*
 * Holds the search screen's state: the query, the results so far, page numbers and separate flags
 * for loading, loading more and whether a search has run.
 */
package com.ixvirio.ui.screens.search

import com.ixvirio.data.model.ComicCard

data class SearchUiState(
    val query: String = "",
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val comics: List<ComicCard> = emptyList(),
    val page: Int = 1,
    val summary: String = "",
    val nextPage: Int? = null,
    val hasSearched: Boolean = false,
    val error: String? = null
)
