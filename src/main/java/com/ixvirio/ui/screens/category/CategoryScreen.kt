/*
 * Shows a browsable comic category, driven by a ViewModel built from the container's comic
 * repository whose state holds loading, error, data, next-page and load-more fields. Once data
 * exists, a three-column lazy grid carries a header row of category chips plus a search button, a
 * row of up to three filter summary chips, the comic cards and an optional load-more footer.
 * Tapping a chip or a bottom-sheet option forwards it to the ViewModel's select. A snapshot of the
 * grid layout and state flags decides when loadMore runs. resolveNextCategoryPage works out the
 * next page number from a CategoryData's summary text, pagination and comic count.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.CategoryFilter
import com.ixvirio.data.model.FilterOption
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.ComicGridCard
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(
    container: AppContainer,
    onComicClick: (Long) -> Unit,
    onSearchClick: () -> Unit
) {
    // The factory's initializer runs only when the current ViewModelStoreOwner has no
    // CategoryViewModel yet, so the repository is read once and the same ViewModel is reused
    // across recompositions.
    val viewModel: CategoryViewModel = viewModel(
        factory = viewModelFactory {
            initializer { CategoryViewModel(container.comicRepository) }
        }
    )
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Holds the filter whose bottom sheet is open, where null means no sheet. It is remembered
    // outside the when, so it is kept while the screen switches between the loading, error and
    // content branches.
    var sheetFilter by remember { mutableStateOf<CategoryFilter?>(null) }

    AppBackground {
        when {
            // The full-screen loader and error view appear only while there is no data. Once a
            // page exists, later loading or errors keep the grid on screen.
            state.loading && state.data == null -> LoadingState(message = "正在加载漫画列表...")
            // state is a delegated property, so Kotlin cannot smart-cast state.error to non-null
            // here, and orEmpty only satisfies the type.
            state.error != null && state.data == null -> ErrorState(state.error.orEmpty(), onRetry = viewModel::retry)
            else -> {
                // Data can be null here only when neither loading nor an error is set. A
                // default-constructed CategoryData is then rendered so the grid still draws.
                val data = state.data ?: CategoryData()
                // The filter keyed "category" becomes the scrolling chip row and every other
                // filter goes to the summary chips. If several filters share that key, the first
                // becomes the chip row and all of them are dropped from filters.
                val typeFilter = data.filters.firstOrNull { it.key == "category" }
                val filters = data.filters.filter { it.key != "category" }
                // This is remembered inside this branch, so the scroll position resets whenever
                // the screen falls back to the full-screen loading or error view and then returns.
                val gridState = rememberLazyGridState()
                val scope = rememberCoroutineScope()
                // derivedStateOf makes readers recompose only when the boolean flips, not on every
                // scroll pixel. The button shows once the first header row is scrolled past or its
                // offset exceeds 120 pixels: offset 121 at index 0 shows it, while 120 does not.
                val showTopAction by remember {
                    derivedStateOf {
                        val firstVisibleIndex = gridState.firstVisibleItemIndex
                        firstVisibleIndex > 0 || firstVisibleIndex == 0 && gridState.firstVisibleItemScrollOffset > 120
                    }
                }

                // The keys restart the effect when a load starts or ends, the next page changes,
                // or a load-more error appears or clears. Each restart makes snapshotFlow emit the
                // current snapshot again, so the check reruns without waiting for a new layout
                // change.
                LaunchedEffect(gridState, state.loading, state.loadingMore, state.nextPage, state.loadMoreError) {
                    snapshotFlow {
                        val layoutInfo = gridState.layoutInfo
                        val visibleItems = layoutInfo.visibleItemsInfo
                        val lastVisibleItem = visibleItems.lastOrNull()
                        val totalCount = layoutInfo.totalItemsCount
                        // This is a data class, and snapshotFlow skips values equal to the
                        // previous one. It therefore emits only when a field actually changes, not
                        // on every layout pass that leaves the visible range unchanged.
                        CategoryLoadMoreSnapshot(
                            totalItemsCount = totalCount,
                            lastVisibleIndex = lastVisibleItem?.index ?: -1,
                            isScrolling = gridState.isScrollInProgress,
                            loading = state.loading,
                            loadingMore = state.loadingMore,
                            hasMore = state.nextPage != null,
                            hasError = state.loadMoreError != null
                        )
                    }
                        .collect { snapshot ->
                            // Load more only on a user scroll, with no load running, more pages
                            // left and no load-more error. The last visible item must also be
                            // within 12 of the end. The item count includes the two header rows
                            // (and the footer while it shows): 2 + 30 comics = 32 items triggers at
                            // last visible index 20 or later. A list too short to scroll never triggers
                            // this by itself.
                            if (!snapshot.loading &&
                                !snapshot.loadingMore &&
                                snapshot.hasMore &&
                                !snapshot.hasError &&
                                snapshot.isScrolling &&
                                snapshot.totalItemsCount > 0 &&
                                snapshot.lastVisibleIndex >= snapshot.totalItemsCount - 12 &&
                                state.data?.comics.orEmpty().isNotEmpty()
                            ) {
                                viewModel.loadMore()
                            }
                        }
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                ) {
                    // The grid has three fixed columns. The two header items and the footer span
                    // all three, so comic index i sits at grid item i + 2.
                    LazyVerticalGrid(
                        state = gridState,
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 96.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // The chip row gets weight 1, so it takes the leftover width and the
                        // search button stays at the end. Without a category filter, the row holds
                        // only the search button.
                        item(span = { GridItemSpan(3) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                typeFilter?.let { filter ->
                                    Box(modifier = Modifier.weight(1f)) {
                                        CategoryChipRow(
                                            filter = filter,
                                            onSelect = { option ->
                                                viewModel.select(option)
                                            }
                                        )
                                    }
                                }
                                IconButton(onClick = onSearchClick) {
                                    Icon(Icons.Rounded.Search, contentDescription = "搜索", tint = TextPrimary)
                                }
                            }
                        }
                        // Only the first three non-category filters get chips, each weighted
                        // equally, so fewer filters give wider chips. Any further filters are not
                        // shown on this screen.
                        item(span = { GridItemSpan(3) }) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                filters.take(3).forEach { filter ->
                                    FilterSummaryChip(
                                        filter = filter,
                                        onClick = { sheetFilter = filter },
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                        // id is the item key, so two comics with the same id in one list make
                        // the lazy grid throw.
                        items(data.comics, key = { it.id }) { comic ->
                            ComicGridCard(comic = comic, onClick = { onComicClick(comic.id) })
                        }
                        // The footer is added only below existing comics, while loading more or
                        // after a failed page. An empty result shows no load-more row.
                        if (data.comics.isNotEmpty() && (state.loadingMore || state.loadMoreError != null)) {
                            // loading also counts state.loading. So if a full reload starts while
                            // a load-more error is still set, the footer shows the spinner and
                            // loading text instead of the error.
                            item(span = { GridItemSpan(3) }) {
                                    CategoryLoadMoreFooter(
                                        loading = state.loading || state.loadingMore,
                                        error = state.loadMoreError,
                                        onRetry = viewModel::retryLoadMore
                                    )
                            }
                        }
                    }
                    AnimatedVisibility(
                        visible = showTopAction,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 18.dp, bottom = 18.dp),
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        FloatingActionButton(
                            onClick = {
                                scope.launch {
                                    // scrollToItem is a suspend call, which is why it runs in the
                                    // coroutine from rememberCoroutineScope. It jumps to the first
                                    // header row without animation, and showTopAction then hides
                                    // this button.
                                    gridState.scrollToItem(0)
                                }
                            },
                            containerColor = SurfaceSecondary,
                            contentColor = TextPrimary,
                            elevation = FloatingActionButtonDefaults.elevation(0.dp, 4.dp, 0.dp),
                        ) {
                            Icon(Icons.Rounded.KeyboardArrowUp, contentDescription = "返回顶部")
                        }
                    }
                }

                // The sheet shows the filter captured when its summary chip was tapped. Dismissing
                // the sheet or choosing an option sets sheetFilter back to null, which removes it.
                sheetFilter?.let { filter ->
                    ModalBottomSheet(
                        onDismissRequest = { sheetFilter = null },
                        containerColor = SurfacePrimary
                    ) {
                        // A choice is forwarded to the ViewModel and closes the sheet in the same
                        // click.
                        FilterSheetContent(
                            filter = filter,
                            onSelect = { option ->
                                viewModel.select(option)
                                sheetFilter = null
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * This is the footer row under the comics: a small spinner plus loading text while loading,
 * otherwise the error text. The outer Box centres the pill-shaped row across the full grid width.
 */
@Composable
internal fun CategoryLoadMoreFooter(
    loading: Boolean,
    error: String?,
    onRetry: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The row is clickable only while an error is shown, and the click retries the failed page.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(SurfacePrimary)
                .clickable(enabled = error != null, onClick = onRetry)
                .padding(horizontal = 18.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = VioletBright,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(10.dp))
            }
            // Loading text wins over error text, and the plain load-more label is used only when
            // neither is set. Error text uses the secondary colour, while the other two use bright
            // violet.
            Text(
                text = when {
                    loading -> "正在加载更多漫画..."
                    error != null -> error
                    else -> "加载更多"
                },
                color = if (error != null) TextSecondary else VioletBright,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Matches a page summary of two integers separated by a slash, with optional whitespace, between
 * fixed markers. Group 2, the second integer, is read as the last page.
 */
private val categoryPageSummaryRegex = Regex("""第\s*(\d+)\s*/\s*(\d+)\s*页""")
/**
 * Matches one integer between fixed markers in the summary, and group 1 is read as the page size.
 */
private val categoryPageSizeRegex = Regex("""每页\s*(\d+)\s*部""")

// Uses the last page from the summary or pagination; without one, a full page means more may follow.
fun resolveNextCategoryPage(data: CategoryData): Int? {
    // An empty page has nothing to continue from, so no next page is reported, whatever the
    // summary or pagination says.
    if (data.comics.isEmpty()) return null
    val currentPage = data.page
    // The summary takes priority over pagination. A number too large for Int makes toIntOrNull
    // return null, which also falls back to the highest page in pagination, and an empty
    // pagination list gives null.
    val pageMax = categoryPageSummaryRegex.find(data.summary)
        ?.groupValues
        ?.getOrNull(2)
        ?.toIntOrNull()
        ?: data.pagination.maxOfOrNull { it.page }

    if (pageMax != null) {
        // With a known last page, the next page is current + 1 only when current is in
        // 1..pageMax-1. Page 2 of 5 gives 3, page 5 of 5 gives null, and a current page of 0 also
        // gives null.
        return (currentPage + 1).takeIf { currentPage in 1 until pageMax }
    }

    val pageSize = categoryPageSizeRegex.find(data.summary)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
    // Without a last page, a short page ends the list: a page size of 30 with 24 comics gives
    // null, and with 30 comics gives current + 1. If no page size is found, any non-empty page
    // leads to current + 1.
    return if (pageSize != null && data.comics.size < pageSize) null else currentPage + 1
}

/**
 * Holds everything the load-more check needs, read together in one snapshot block so the scroll
 * position and state flags are compared as one value.
 */
private data class CategoryLoadMoreSnapshot(
    val totalItemsCount: Int,
    val lastVisibleIndex: Int,
    val isScrolling: Boolean,
    val loading: Boolean,
    val loadingMore: Boolean,
    val hasMore: Boolean,
    val hasError: Boolean
)

/**
 * Draws horizontally scrolling pills, one per option of the given filter, with the active one
 * filled violet with white text. A tap only passes the option up, so which option is active comes
 * entirely from the data.
 */
@Composable
internal fun CategoryChipRow(
    filter: CategoryFilter,
    onSelect: (FilterOption) -> Unit
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(filter.options) { option ->
            Box(
                modifier = Modifier
                    .height(34.dp)
                    .clip(RoundedCornerShape(percent = 50))
                    .background(if (option.active) VioletPrimary else SurfacePrimary)
                    .clickable { onSelect(option) }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = option.label,
                    color = if (option.active) Color.White else TextSecondary,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * A compact chip naming a filter and its chosen option. The caller sets its width through
 * modifier, and the whole chip is one click target.
 */
@Composable
internal fun FilterSummaryChip(
    filter: CategoryFilter,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(46.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(SurfacePrimary)
            .clickable(onClick = onClick)
            .padding(start = 11.dp, end = 7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = filter.label, color = TextMuted, fontSize = 12.sp)
        Spacer(Modifier.width(6.dp))
        // When no option is active, the chip shows a fixed fallback label. The weighted text takes
        // the space left after the name and arrow, and ellipsizes if it is too long.
        Text(
            text = filter.active?.label ?: "全部",
            color = TextPrimary,
            fontSize = 12.sp,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Icon(Icons.Rounded.ExpandMore, contentDescription = null, tint = VioletBright, modifier = Modifier.size(17.dp))
    }
}

/**
 * The sheet body shows the filter's title above its options, laid out in rows of three equal cells
 * with the active one highlighted.
 */
@Composable
private fun FilterSheetContent(
    filter: CategoryFilter,
    onSelect: (FilterOption) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 32.dp)) {
        Text(text = filter.label, color = TextPrimary, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(18.dp))
        // chunked(3) splits the options into rows, so seven options give rows of 3, 3 and 1.
        filter.options.chunked(3).forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                rowOptions.forEach { option ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (option.active) VioletPrimary else SurfaceSecondary)
                            .clickable { onSelect(option) }
                            .padding(horizontal = 10.dp, vertical = 13.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = option.label,
                            color = if (option.active) Color.White else TextSecondary,
                            fontSize = 13.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // Pads a short last row with weighted spacers so its cells stay one third wide. A
                // row of 1 gets 2 spacers, and a full row gets none.
                repeat(3 - rowOptions.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
