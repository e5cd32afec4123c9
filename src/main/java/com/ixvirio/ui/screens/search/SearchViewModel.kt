/*
 * Runs comic keyword searches for a search screen and publishes the results as one state flow.
 * Typed text goes through onQueryChange into a debounced flow that starts a fresh first-page
 * search. Submit and retry start that search at once, and loadMore appends the next page. Each
 * request takes a new generation number, and a response or failure is applied only if no newer
 * request has started since.
 */
package com.ixvirio.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.ui.screens.category.resolveNextCategoryPage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: ComicRepository,
) : ViewModel() {
    private val queryFlow = MutableStateFlow("")
    /**
     * Incremented by each search call, which compares the value it captured against this field
     * before writing any state.
     */
    private var requestGeneration = 0
    /** The query of the results on screen; their later pages are fetched for it, not for newer typed text. */
    private var resultsQuery = ""

    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Waits 450 ms after the last keystroke and skips repeats of the raw text, so "cat"
            // followed by "cat " still searches twice. collectLatest cancels a search that is
            // still running when a newer value arrives.
            queryFlow
                .debounce(450)
                .distinctUntilChanged()
                .collectLatest { value ->
                    val query = value.trim()
                    // Whitespace-only input clears results instead of searching; the typed text
                    // stays in the field.
                    if (query.isEmpty()) {
                        _state.value = SearchUiState(query = _state.value.query)
                    } else {
                        search(query, 1, reset = true)
                    }
                }
        }
    }

    fun onQueryChange(value: String) {
        queryFlow.value = value
        // The field updates immediately, ahead of the debounced search.
        _state.value = _state.value.copy(query = value)
    }

    fun submit() {
        val query = _state.value.query.trim()
        if (query.isBlank()) return
        viewModelScope.launch { search(query, 1, reset = true) }
    }

    fun retry() = submit()

    fun loadMore() {
        val current = _state.value
        val nextPage = current.nextPage
        // Blocks overlapping page loads, and loads during a new search, and stops once no next
        // page is known.
        if (current.loading || current.loadingMore || current.query.isBlank() || nextPage == null) return
        // Uses resultsQuery rather than the field text, so appended pages match the results
        // already listed.
        viewModelScope.launch { search(resultsQuery, nextPage, reset = false) }
    }

    private suspend fun search(query: String, page: Int, reset: Boolean) {
        // 查询词或页码可能被后一次搜索覆盖；代次号确保旧请求返回时不会污染新结果。
        val generation = ++requestGeneration
        _state.value = _state.value.copy(
            loading = reset,
            loadingMore = !reset,
            error = null,
        )
        try {
            val data = repository.category(mapOf("keyword" to query, "page" to page.toString()))
            if (generation != requestGeneration) return
            if (reset) resultsQuery = query
            // Appended pages are deduplicated by id, and the first occurrence is kept.
            val comics = if (reset) data.comics else (_state.value.comics + data.comics).distinctBy { it.id }
            // If page 3 is requested and the response reports page 1, the state keeps 3.
            _state.value = _state.value.copy(
                loading = false,
                loadingMore = false,
                comics = comics,
                page = maxOf(page, data.page),
                summary = data.summary,
                nextPage = resolveNextCategoryPage(data),
                hasSearched = true,
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancellation by collectLatest is not shown as a search error.
            throw e
        } catch (error: Throwable) {
            // A stale failure is ignored, and a missing message falls back to a fixed text.
            if (generation != requestGeneration) return
            _state.value = _state.value.copy(
                loading = false,
                loadingMore = false,
                hasSearched = true,
                error = error.message ?: "搜索失败",
            )
        }
    }
}
