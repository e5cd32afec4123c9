/*
 * Renders the reader: ReaderScreen gets a per-chapter ReaderViewModel built from the AppContainer,
 * collects its UI and reward-ad state, and picks loading, error or content. ReaderContent flattens
 * the loaded chapters into page entries for a single LazyColumn and feeds scroll position back to
 * the view model through snapshot flows of the first and last visible index. A pending
 * scrollToChapterId is applied once that chapter's first page is listed, then consumed. The
 * toolbar opens the catalog overlay and starts a download, and a custom scrollbar both follows and
 * drives the same list state.
 */
package com.ixvirio.ui.screens.reader

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.ixvirio.data.model.ImagesData
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.theme.DeepSpace
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Reads a chapter as one vertical strip and appends the following chapters as the end is reached.
 * While the reward-ad gate is on, the unlock dialog covers the reader.
 */
@Composable
fun ReaderScreen(
    container: AppContainer,
    chapterId: Long,
    onBack: () -> Unit,
    onOpenChapter: (Long) -> Unit
) {
    // Keyed by chapterId, so opening another chapter gets its own view model.
    val viewModel: ReaderViewModel = viewModel(
        key = "reader-$chapterId",
        factory = viewModelFactory {
            // Runs only when the store holds no view model under this key yet; later compositions
            // reuse the stored one, so changed container values are not used.
            initializer {
                ReaderViewModel(
                    chapterId,
                    container.comicRepository,
                    container.libraryRepository,
                    container.downloadRepository,
                    container.settingsRepository,
                    container.rewardAdManager
                )
            }
        }
    )
    // Kept as the State object: the catalog's select action reads the latest state through it.
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    // Reading the value subscribes this composable to every state change.
    val state = stateHolder.value
    val rewardAdState by viewModel.rewardAdState.collectAsStateWithLifecycle()
    // Null when the context is not an Activity; then no window flag is set and the ad gate is
    // never shown.
    val activity = LocalContext.current as? Activity
    val window = activity?.window
    // Saved under the chapter id: a chapter opened from the catalog reuses this back stack entry
    // (single top) and its saved state, and must start at its own first page.
    val listState = rememberSaveable(saver = LazyListState.Saver, key = "reader-list-$chapterId") { LazyListState() }

    // Keyed on the flag: when it flips, the previous effect's disposable is released before the
    // new one runs, and it is released again on leaving composition.
    DisposableEffect(window, state.keepScreenOn) {
        // Only adds the flag; nothing is added when keepScreenOn is false or the window is null.
        if (state.keepScreenOn) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposable(window)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DeepSpace)
    ) {
        val data = state.data
        // Present data wins over loading and error; with no data, no loading and no error only the
        // background is drawn.
        when {
            state.loading && data == null -> LoadingState(message = "正在加载章节...")
            // Retry calls load on the view model; orEmpty only satisfies the String parameter.
            state.error != null && data == null -> ErrorState(state.error.orEmpty(), onRetry = viewModel::load)
            data != null -> ReaderContent(viewModel, stateHolder, data, listState, onBack, onOpenChapter)
        }
    }

    // Both ad calls need an Activity, so without one the gate stays hidden even when unlock is
    // required.
    if (rewardAdState.unlockRequired && activity != null) {
        // Loads an ad as soon as the gate shows, so the button can usually play at once.
        LaunchedEffect(activity) { viewModel.prepareRewardAd(activity) }
        // Exit reuses onBack, so leaving the gate also leaves the reader.
        RewardAdUnlockDialog(
            state = rewardAdState,
            onConfirm = { viewModel.playRewardAd(activity) },
            onExit = onBack
        )
    }
}

/**
 * Draws the toolbar, the page list with its footer and scrollbar, and the catalog overlay for the
 * current data; it takes the State holder rather than a value so the catalog can be handed the
 * same holder.
 */
@Composable
private fun ReaderContent(
    viewModel: ReaderViewModel,
    stateHolder: State<ReaderUiState>,
    data: ImagesData,
    listState: LazyListState,
    onBack: () -> Unit,
    onOpenChapter: (Long) -> Unit
) {
    val state = stateHolder.value
    // Rebuilt only when loadedChapters changes; chapters of 20 and 18 pages give 38 entries, the
    // second chapter starting at index 20.
    val pages = remember(state.loadedChapters) { readerPageEntries(state.loadedChapters) }
    // Plain remember: the catalog closes when this leaves composition and is not kept across
    // configuration changes.
    val catalogVisible = remember { mutableStateOf(false) }

    // Keyed on listState alone, so this collector keeps running as pages grow;
    // distinctUntilChanged passes each new first visible index once.
    LaunchedEffect(listState) {
        snapshotFlow(FirstVisibleItemIndex(listState)).distinctUntilChanged().collect(PageChangeCollector(viewModel))
    }
    // Restarted whenever pages changes so the collector sees the current list; the footer sits at
    // index pages.size, one past the last page.
    LaunchedEffect(listState, pages) {
        snapshotFlow(LastVisibleIndex(listState)).distinctUntilChanged().collect(AppendNextCollector(pages, viewModel))
    }
    // A request for a chapter that has not arrived yet stays pending until its pages are listed.
    LaunchedEffect(state.scrollToChapterId, pages) {
        val target = state.scrollToChapterId ?: return@LaunchedEffect
        // Matches the chapter's first page: with a 20-page chapter loaded before chapter 102,
        // target 102 gives index 20.
        val index = pages.indexOfFirst { it.chapterId == target && it.firstInChapter }
        if (index < 0) return@LaunchedEffect
        listState.scrollToItem(index)
        // Consumed only after scrollToItem returns, so a scroll cancelled by a restart leaves the
        // request for the next run.
        viewModel.consumeScrollRequest()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SurfacePrimary.copy(alpha = 0.92f))
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { readerBackIcon() }
            Column(modifier = Modifier.weight(1f)) {
                Text(data.chapterTitle, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Comic title then page, for example 5/20, from state.currentPage and data.total.
                Text(
                    "${data.comicTitle} · ${state.currentPage}/${data.total}",
                    color = TextMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Shows the panel and requests the comic's chapters in one click, so the catalog's
            // loading and error branches cover the wait.
            IconButton(onClick = {
                catalogVisible.value = true
                viewModel.loadChapters(data.comicId)
            }) {
                Icon(Icons.AutoMirrored.Rounded.List, "章节目录", tint = Color.White)
            }
            IconButton(onClick = viewModel::download) {
                Icon(Icons.Rounded.Download, "缓存本话", tint = Color.White)
            }
        }
        Box(modifier = Modifier.weight(1f)) {
            // Uses the saved list state, so scroll position is restored for this chapter's key
            // after recreation.
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Exactly one item per page, so an item's index is the global page index.
                items(pages) { entry -> ReaderPage(entry) }
                // Footer at index pages.size: a spinner while the next chapter loads, its error
                // with a retry, or just padding.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        val nextError = state.nextChapterError
                        if (state.nextChapterLoading) {
                            CircularProgressIndicator(color = VioletBright)
                        } else if (nextError != null) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(nextError, color = TextSecondary, fontSize = 13.sp)
                                TextButton(onClick = viewModel::retryNextChapter) { Text("重试", color = VioletBright) }
                            }
                        }
                    }
                }
            }
            // Only with at least one page, since the thumb height divides the track by itemCount,
            // which excludes the footer.
            if (pages.isNotEmpty()) {
                ReaderScrollbar(
                    itemCount = pages.size,
                    listState = listState,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .width(20.dp)
                )
            }
        }
    }

    // Composed after the Column, so the catalog overlays toolbar and list inside the enclosing
    // Box.
    if (catalogVisible.value) {
        ReaderCatalog(viewModel, stateHolder, data, catalogVisible, onOpenChapter)
    }
}

/**
 * One page. The chapter title heads the first page of each chapter. A downloaded file wins over
 * the URL; a failed image shows a retry that rebuilds the request.
 */
@Composable
private fun ReaderPage(entry: ReaderPageEntry) {
    // Per-page counter; the retry action is built from it, and a new value changes the key below,
    // which drops the old image composition and builds a fresh request.
    val retryKey = remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxWidth()) {
        if (entry.firstInChapter) {
            Text(
                entry.chapterTitle,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = TextSecondary,
                fontSize = 13.sp
            )
        }
        key(retryKey.intValue) {
            // A downloaded file comes first; a blank URL becomes null data, so no URL request is
            // made for it.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(entry.localPath?.let { File(it) } ?: entry.image.url.takeIf { it.isNotBlank() })
                    .build(),
                contentDescription = "第${entry.image.page}页",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
                loading = {
                    Box(Modifier.fillMaxWidth().height(420.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = VioletBright)
                    }
                },
                success = readerImageSuccessContent,
                error = {
                    Column(
                        modifier = Modifier.fillMaxWidth().height(240.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Page numbers come from image.page, not from the list index.
                        Text("第${entry.image.page}页加载失败", color = TextMuted, fontSize = 13.sp)
                        TextButton(onClick = RetryImageAction(retryKey)) { Text("重试", color = VioletBright) }
                    }
                }
            )
        }
    }
}

/**
 * A thumb on the right edge that follows the first visible page; dragging it scrolls the list.
 */
@Composable
private fun ReaderScrollbar(itemCount: Int, listState: LazyListState, modifier: Modifier) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // remember resets the derived state when itemCount or listState change; derivedStateOf then
    // recomputes only when the list state it reads changes.
    val fraction by remember(itemCount, listState) { derivedStateOf(ScrollFraction(itemCount, listState)) }
    // pointerInput is keyed on itemCount, so the drag handler restarts with a new count; a new
    // density alone does not restart it.
    BoxWithConstraints(
        modifier = modifier.pointerInput(itemCount) {
            detectDragGestures(onDrag = ScrollbarDragHandler(this, itemCount, density, coroutineScope, listState))
        }
    ) {
        val trackPx = constraints.maxHeight.toFloat()
        // The same height rule as the drag handler: track / itemCount, at least 38dp, at most the track.
        val thumbPx = (trackPx / itemCount)
            .coerceAtLeast(with(density) { 38.dp.toPx() })
            .coerceAtMost(trackPx)
        // Track 1000px, 50 pages at density 2: thumb is max(20, 76) = 76px, and fraction 0.5 puts
        // it 462px down.
        val thumbOffsetPx = (fraction * (trackPx - thumbPx)).roundToInt()
        // A 4dp thumb with 4dp end padding inside the 20dp wide bar, which is the area that takes
        // drags.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(ThumbOffset(thumbOffsetPx))
                .padding(end = 4.dp)
                .width(4.dp)
                .height(with(density) { thumbPx.toDp() })
                .clip(RoundedCornerShape(2.dp))
                .background(VioletBright.copy(alpha = 0.75f))
        )
    }
}
