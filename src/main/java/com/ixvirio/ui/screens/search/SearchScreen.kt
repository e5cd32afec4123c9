/*
 * Builds the search screen around one SearchViewModel, whose state flow decides everything drawn.
 * The header's field shows the query and hands edits, clears and the keyboard's search key to
 * helper objects built around the view model. The body then picks exactly one of a spinner, a
 * full-screen error, two empty states, or the result grid. The grid alone pages: an effect watches
 * the scroll position and the latest state, and calls LoadMoreAction near the end. Retry from the
 * full-screen error or from the grid footer goes through RetryAction in both cases.
 */
package com.ixvirio.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.screens.category.CategoryLoadMoreFooter
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.VioletBright

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Search screen: a header with back and the query field above a 3-column result grid. Typing
 * searches after a pause, the keyboard's search key searches at once, and scrolling near the end
 * fetches the next page.
 */
@Composable
fun SearchScreen(
    container: AppContainer,
    onBack: () -> Unit,
    onOpenDetail: (Long) -> Unit
) {
    // With this factory, viewModel() returns the instance already held by the current
    // ViewModelStoreOwner, so the initializer and its container.comicRepository read run only when
    // none exists yet, and the results survive recomposition and configuration changes.
    val viewModel: SearchViewModel = viewModel(
        factory = viewModelFactory {
            initializer { SearchViewModel(container.comicRepository) }
        }
    )
    // Kept as a State object, not a delegate, because ClearQueryButton reads it itself.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // uiState is the snapshot this composition draws from; reading state.value here makes the
    // whole screen recompose on every emission.
    val uiState = state.value

    AppBackground {
        // statusBarsPadding keeps the header row below the system status bar, since AppBackground
        // draws behind it.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = TextPrimary)
                }
                // weight(1f) gives the field all the row width left after the back button and the
                // 16dp end padding.
                TextField(
                    value = uiState.query,
                    onValueChange = SearchQueryListener(viewModel),
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("搜索漫画、作者、关键词") },
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null, tint = VioletBright) },
                    trailingIcon = { ClearQueryButton(state, viewModel)() },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = SearchSubmitAction(viewModel)),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = SurfacePrimary,
                        unfocusedContainerColor = SurfacePrimary,
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedPlaceholderColor = TextMuted,
                        unfocusedPlaceholderColor = TextMuted,
                        focusedTrailingIconColor = TextMuted,
                        unfocusedTrailingIconColor = TextMuted,
                        cursorColor = VioletBright,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
            when {
                // A new search replaces the results with the spinner; loading more keeps them.
                uiState.loading -> LoadingState(message = "正在搜索...")
                // The full-screen error appears only when no results exist; with results on
                // screen, an error goes to the grid footer instead. Because loading is checked
                // first, a retry that sets loading shows the spinner in place of the error.
                uiState.error != null && uiState.comics.isEmpty() -> ErrorState(
                    message = uiState.error,
                    onRetry = RetryAction(viewModel)
                )
                // hasSearched tells a search with no results apart from a screen not searched yet.
                uiState.comics.isEmpty() && uiState.hasSearched -> EmptyState(
                    title = "没有找到漫画",
                    message = "换个关键词再试试",
                    modifier = Modifier.padding(16.dp)
                )
                // Reached only when nothing is loading, there is no error, there are no results
                // and hasSearched is false, which makes it the initial prompt.
                uiState.comics.isEmpty() -> EmptyState(
                    title = "搜索漫画",
                    message = "输入漫画名、作者或关键词",
                    modifier = Modifier.padding(16.dp)
                )
                else -> {
                    // Created with the results, so each new search starts at the top.
                    val gridState = rememberLazyGridState()
                    // Fetches the next page once the last visible cell is within 6 of the end,
                    // while more pages exist, nothing is loading and no error is shown. The flag
                    // drops while a page loads, so a page that still ends near the bottom asks
                    // for the next one.
                    LaunchedEffect(gridState) {
                        // snapshotFlow re-runs this block whenever the layout info or the state it
                        // reads changes. distinctUntilChanged then passes only changes of the
                        // Boolean, so a load fires on the false-to-true edge and not once per
                        // scroll frame.
                        snapshotFlow {
                            val layoutInfo = gridState.layoutInfo
                            // The value is -1 when no cell is visible; the totalItemsCount > 0
                            // guard keeps an empty grid from counting as near the end.
                            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                            // This reads state.value rather than uiState, because the effect is
                            // keyed only on gridState and never restarts, so a captured uiState
                            // would stay at its first value.
                            val current = state.value
                            // totalItemsCount includes the summary and footer items. With a
                            // summary and 4 comics it is 5, the threshold is 5 - 6 = -1, and any
                            // visible cell qualifies. With 20 items, the last visible index must
                            // be at least 14.
                            layoutInfo.totalItemsCount > 0 &&
                                lastVisibleIndex >= layoutInfo.totalItemsCount - 6 &&
                                current.nextPage != null &&
                                !current.loading &&
                                !current.loadingMore &&
                                current.error == null
                        }
                            .distinctUntilChanged()
                            .collect { nearEnd -> if (nearEnd) LoadMoreAction(viewModel)() }
                    }
                    // Built from the current comics list; a tapped card is reduced to its id for
                    // onOpenDetail.
                    val cardItem = SearchResultCardItem(uiState.comics) { card -> onOpenDetail(card.id) }
                    // Three fixed columns. The 32dp bottom padding leaves room under the last row
                    // or the footer.
                    LazyVerticalGrid(
                        state = gridState,
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // The summary spans a whole row and takes grid index 0, so every card's
                        // grid index is one more than its comic index; the near-end check counts
                        // grid indices.
                        if (uiState.summary.isNotBlank()) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Text(uiState.summary, color = TextMuted, fontSize = 12.sp)
                            }
                        }
                        // index runs from 0 to comics.size - 1 within this call, so it indexes
                        // uiState.comics directly, whatever items come before it.
                        items(count = uiState.comics.size) { index ->
                            with(cardItem) { invoke(index) }
                        }
                        // The footer shows while the next page loads, or after a failure with
                        // results on screen; tapping the failure runs the search again.
                        if (uiState.loadingMore || uiState.error != null) {
                            // A full-line span puts the footer on its own row after the last card,
                            // however many cards that row would otherwise hold.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                // Both loading and error are passed, so the footer shows the
                                // spinner while a page loads and the error text after a failure.
                                CategoryLoadMoreFooter(
                                    loading = uiState.loadingMore,
                                    error = uiState.error,
                                    onRetry = RetryAction(viewModel)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
