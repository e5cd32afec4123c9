/*
 * Fetches filtered comic lists from the repository and publishes each stage as a CategoryUiState.
 * select, reset and retry restart at page 1, while loadMore and retryLoadMore fetch the stored
 * next page and append it. Every path runs through load, which cancels the prior job and bumps a
 * generation counter so that only the newest request writes results.
 */
package com.ixvirio.ui.screens.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvirio.data.model.FilterOption
import com.ixvirio.data.repository.ComicRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoryViewModel(private val repository: ComicRepository) : ViewModel() {
    private val _state = MutableStateFlow(CategoryUiState())
    val state: StateFlow<CategoryUiState> = _state.asStateFlow()
    private var requestJob: Job? = null
    /**
     * Incremented by every load; a finished request whose captured value no longer matches this
     * counter is stale and is dropped.
     */
    private var requestGeneration = 0

    init { load(true) }

    fun select(option: FilterOption) {
        // Page is removed so the stored params hold only filters; load adds the page it needs.
        val params = option.params.toMutableMap().apply { remove("page") }
        _state.value = _state.value.copy(params = params)
        load(true)
    }
    fun reset() {
        _state.value = _state.value.copy(params = emptyMap())
        load(true)
    }
    fun retry() = load(true)

    fun loadMore() {
        val state = _state.value
        val page = state.nextPage ?: return
        // Skips while any request is running, so scrolling cannot fire the same page twice.
        if (state.loading || state.loadingMore) return
        load(reset = false, page = page)
    }

    fun retryLoadMore() {
        if (_state.value.loadingMore) return
        val page = _state.value.nextPage ?: return
        load(reset = false, page = page)
    }

    private fun load(reset: Boolean, page: Int = 1) {
        val generation = ++requestGeneration
        requestJob?.cancel()
        val previousState = _state.value
        // Request params are the stored filters plus the page, e.g. {sort=new} with page 3 sends
        // {sort=new, page=3}.
        val params = previousState.params.toMutableMap().apply { this["page"] = page.toString() }
        _state.value = previousState.copy(
            loading = reset,
            loadingMore = !reset,
            data = if (reset) null else previousState.data,
            error = null,
            nextPage = if (reset) null else previousState.nextPage,
            loadMoreError = null,
        )
        requestJob = viewModelScope.launch {
            runCatching {
                val fetched = repository.category(params)
                // Cancellation is cooperative, so a fetch may still return after a newer load
                // started; the generation recheck discards it.
                if (generation != requestGeneration) return@launch
                // distinctBy keeps the first occurrence, so a comic repeated on a later page stays
                // at its earlier position.
                val data = if (reset) fetched else fetched.copy(
                    comics = (previousState.data?.comics.orEmpty() + fetched.comics).distinctBy { it.id }
                )
                val cleanParams = params.toMutableMap().apply { remove("page") }
                CategoryUiState(
                    loading = false,
                    loadingMore = false,
                    data = data,
                    params = cleanParams,
                    nextPage = resolveNextCategoryPage(data),
                )
            }.onSuccess { state ->
                _state.value = state
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (generation != requestGeneration) return@onFailure
                // A first-page failure sets error; a failed page load keeps the loaded comics and
                // sets only loadMoreError.
                if (reset) {
                    _state.value = _state.value.copy(
                        loading = false,
                        loadingMore = false,
                        error = error.message ?: "分类加载失败",
                    )
                } else {
                    _state.value = _state.value.copy(
                        loadingMore = false,
                        loadMoreError = error.message ?: "加载更多失败",
                    )
                }
            }
        }
    }
}
