/*
 * Builds the rows of a category screen's lazy grid when invoked with the grid's scope, in a fixed
 * order: header, search bar, optional chip row, filter row, one poster card per comic, then an
 * empty-state row or a load-more footer. All rows except the poster cards span the whole line
 * through maxLineSpan.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.CategoryFilter
import com.ixvirio.ui.components.PosterCard

internal class CategoryGridContent(
    private val categoryFilter: CategoryFilter?,
    private val data: CategoryData,
    private val onSearchClick: () -> Unit,
    private val viewModel: CategoryViewModel,
    private val otherFilters: List<CategoryFilter>,
    private val sheetFilter: MutableState<CategoryFilter?>,
    private val onComicClick: (Long) -> Unit,
    private val state: State<CategoryUiState>,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGrid: LazyGridScope) {
        with(lazyGrid) {
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = categoryHeader,
            )
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { SearchBarItem(onSearchClick)(this) },
            )
            // Skipped when categoryFilter is null, so every later row moves up one slot.
            categoryFilter?.let { filter ->
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = { ChipRowItem(filter, viewModel)(this) },
                )
            }
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = { FilterRowItem(otherFilters, sheetFilter)(this) },
            )
            // Keys join index and id, e.g. id 7 at index 3 gives "category-3-7", so repeated ids
            // still get the unique keys a lazy grid requires; these cards set no span and take the
            // default one cell.
            lazyGrid.items(
                count = data.comics.size,
                key = { index ->
                    val comic = data.comics[index]
                    "category-$index-${comic.id}"
                },
                contentType = { null },
            ) { index ->
                val comic = data.comics[index]
                PosterCard(
                    title = comic.title,
                    coverUrl = comic.cover,
                    modifier = Modifier.fillMaxWidth(),
                    score = comic.score,
                    status = comic.status,
                    showScore = true,
                    showStatus = true,
                    onClick = { onComicClick(comic.id) },
                )
            }
            // An empty list shows the no-results row in place of cards; the footer check below
            // then fails, so the two never appear together.
            if (data.comics.isEmpty()) {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = noResultsState,
                )
            }
            // The footer needs at least one shown comic plus either loadingMore or a non-null
            // loadMoreError, both read from state.value while the rows are built.
            if (data.comics.isNotEmpty() && (state.value.loadingMore || state.value.loadMoreError != null)) {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = { LoadMoreFooterItem(viewModel, state)(this) },
                )
            }
        }
    }
}
