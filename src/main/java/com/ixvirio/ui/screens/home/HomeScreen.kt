/*
 * Builds the home feed screen. HomeScreen gets a HomeViewModel tied to the container's comic
 * repository and collects its state. It then shows either a full-screen loading view, a
 * full-screen error view or HomeContent. HomeContent stacks a header, search entry, optional
 * carousel, quick actions and up to three content sections in one LazyColumn, and adds each
 * section only when its list is non-empty. Every comic tile reports its id through the shared
 * onComicClick callback, the other navigation lambdas pass straight through, and refresh goes back
 * to the view model as load(refresh = true).
 */
package com.ixvirio.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixvirio.data.model.CarouselItem
import com.ixvirio.data.model.HomeData
import com.ixvirio.data.model.RecentUpdateItem
import com.ixvirio.data.model.TodayHotItem
import com.ixvirio.data.model.TodayRecommendItem
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.components.RemoteImage
import com.ixvirio.ui.components.SearchEntry
import com.ixvirio.ui.components.SectionTitle
import com.ixvirio.ui.theme.SkyBlue
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(
    container: AppContainer,
    onComicClick: (Long) -> Unit,
    onSearchClick: () -> Unit,
    onRecommendClick: () -> Unit,
    onRankClick: () -> Unit,
    onCategoryClick: () -> Unit,
    onLibraryClick: () -> Unit,
    onDownloadsClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // The factory runs only when no HomeViewModel is stored yet for the current
    // ViewModelStoreOwner. Later recompositions reuse the stored instance, so passing a different
    // container afterwards does not swap the repository.
    val viewModel: HomeViewModel = viewModel(
        factory = viewModelFactory { initializer { HomeViewModel(container.comicRepository) } }
    )
    // Collection pauses while the lifecycle is below STARTED, so state emitted in the background
    // is picked up on return rather than drawn off-screen.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    AppBackground {
        // The order of the branches matters: the loading and error screens apply only while there
        // is no data yet. Once data exists, the else branch keeps showing it, even if a later
        // reload sets loading or error.
        when {
            uiState.loading && uiState.data == null -> LoadingState(message = "正在加载首页数据...")
            // A failed refresh with data already present does not reach this branch, so that error
            // is not shown here. Retry passes a reference to load, so it runs with load's default
            // arguments rather than refresh = true.
            uiState.error != null && uiState.data == null -> ErrorState(
                message = uiState.error.orEmpty(),
                onRetry = viewModel::load
            )

            else -> HomeContent(
                data = uiState.data ?: HomeData(),
                refreshing = uiState.refreshing,
                onRefresh = { viewModel.load(refresh = true) },
                onComicClick = onComicClick,
                onSearchClick = onSearchClick,
                onRecommendClick = onRecommendClick,
                onRankClick = onRankClick,
                onCategoryClick = onCategoryClick,
                onLibraryClick = onLibraryClick,
                onDownloadsClick = onDownloadsClick,
                onSettingsClick = onSettingsClick
            )
        }
    }
}

@Composable
private fun HomeContent(
    data: HomeData,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onComicClick: (Long) -> Unit,
    onSearchClick: () -> Unit,
    onRecommendClick: () -> Unit,
    onRankClick: () -> Unit,
    onCategoryClick: () -> Unit,
    onLibraryClick: () -> Unit,
    onDownloadsClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // The 18dp spacing applies between every item, including between a SectionTitle and its rail
    // and between consecutive recent-update rows. The 28dp bottom padding lets the last row scroll
    // clear of the screen edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        item { HomeHeader(refreshing, onRefresh, onSettingsClick) }
        item { SearchEntry(placeholder = "搜索漫画、作者、关键词", onClick = onSearchClick) }
        // Leaving the carousel item out when the list is empty avoids an item with no content;
        // HeroCarousel also returns early on an empty list.
        if (data.carousel.isNotEmpty()) item { HeroCarousel(data.carousel, onComicClick) }
        item { QuickActions(onRecommendClick, onRankClick, onCategoryClick, onLibraryClick, onDownloadsClick) }
        if (data.todayRecommend.isNotEmpty()) {
            item { SectionTitle("今日推荐") }
            item { RecommendRail(data.todayRecommend, onComicClick) }
        }
        if (data.todayHot.isNotEmpty()) {
            item { SectionTitle("今日热门榜") }
            item { HotRail(data.todayHot, onComicClick) }
        }
        if (data.recentUpdates.isNotEmpty()) {
            item { SectionTitle("最近更新") }
            // Keys join index and id so a duplicated id cannot produce two equal keys, which a
            // lazy list rejects. For example, id 42 at positions 3 and 5 gives "3-42" and "5-42".
            // Because the index is part of the key, keys change when rows shift.
            itemsIndexed(
                items = data.recentUpdates,
                key = { index, item -> "$index-${item.id}" }
            ) { _, item ->
                RecentUpdateRow(
                    item = item,
                    onClick = { onComicClick(item.id) },
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
        }
        // The empty-state message appears only when all four lists are empty. The header, search
        // entry and quick actions still render above it, so refresh stays reachable.
        if (data.carousel.isEmpty() && data.todayRecommend.isEmpty() && data.todayHot.isEmpty() && data.recentUpdates.isEmpty()) {
            item { EmptyState("暂时没有首页内容", "稍后刷新试试") }
        }
    }
}

@Composable
internal fun HomeHeader(refreshing: Boolean, onRefresh: () -> Unit, onSettingsClick: () -> Unit) {
    // statusBarsPadding keeps the title below the status bar. The weighted Column takes the
    // leftover width, which pushes the two icon buttons to the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 18.dp, top = 14.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text("无限漫画", style = MaterialTheme.typography.headlineLarge, color = TextPrimary, fontWeight = FontWeight.Black)
            Text("万千漫画，一站看尽", style = MaterialTheme.typography.labelMedium, color = TextMuted)
        }
        // While refreshing, the button is disabled and shows a 21dp spinner instead of the icon,
        // so this button cannot start a second load until refreshing turns false.
        IconButton(onClick = onRefresh, enabled = !refreshing) {
            if (refreshing) {
                CircularProgressIndicator(modifier = Modifier.size(21.dp), color = VioletBright, strokeWidth = 2.dp)
            } else {
                Icon(Icons.Rounded.Refresh, contentDescription = "刷新", tint = TextSecondary)
            }
        }
        IconButton(onClick = onSettingsClick) {
            Icon(Icons.Rounded.Settings, contentDescription = "设置", tint = TextSecondary)
        }
    }
}

/**
 * A full-width pager of featured comics with auto-advance and a page indicator row. A tap opens
 * the slide's id.
 */
@Composable
internal fun HeroCarousel(items: List<CarouselItem>, onComicClick: (Long) -> Unit, modifier: Modifier = Modifier) {
    // With no items, nothing is emitted at all, not even space for the modifier.
    if (items.isEmpty()) return
    // pageCount reads items.size through a lambda, so the pager's page count follows the list
    // passed on each recomposition.
    val pagerState = rememberPagerState(pageCount = { items.size })
    // Auto-advance to the next page every 4.5 seconds, wrapping around at the end.
    LaunchedEffect(items.size) {
        // A single page gets no timer. The effect is keyed on items.size, so the loop restarts
        // when the count changes, but a new list of the same size keeps the running loop.
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(4_500)
            // The next page wraps by modulo: with 3 items and currentPage 2, (2 + 1) % 3 = 0, so
            // the pager animates back to the first page. The delay starts after each animation
            // finishes, and a manual swipe does not reset the timer.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size)
        }
    }
    Column(modifier = modifier) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.72f),
            pageSpacing = 10.dp
        ) { page ->
            val item = items[page]
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(20.dp))
                    .clickable { onComicClick(item.id) }
            ) {
                RemoteImage(item.image, item.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // A horizontal gradient that ends in Color.Transparent is drawn over the image and
                // under the text column, so the text on the start side sits over the tinted part.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color(0xE6080615), Color(0x68080615), Color.Transparent)
                            )
                        )
                )
                // The text column is limited to 65% of the slide width and anchored at the
                // vertical center of the start edge.
                Column(
                    Modifier
                        .align(Alignment.CenterStart)
                        .padding(20.dp)
                        .fillMaxWidth(0.65f)
                ) {
                    Text(item.name, style = MaterialTheme.typography.headlineMedium, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(7.dp))
                    Text(item.subtitle, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(4.dp))
                    // Topic and heat share one line joined by a middle dot. No overflow is set, so
                    // text beyond one line is clipped rather than ellipsized.
                    Text("${item.topic} · ${item.heat}", color = VioletBright, style = MaterialTheme.typography.labelLarge, maxLines = 1)
                }
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Each indicator reads pagerState.currentPage, so the pills recompose as the page
            // changes. The current page is drawn as a 20dp bar and the others as faint 6dp dots.
            repeat(items.size) { index ->
                val selected = index == pagerState.currentPage
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .height(4.dp)
                        .width(if (selected) 20.dp else 6.dp)
                        .clip(CircleShape)
                        .background(if (selected) VioletBright else TextMuted.copy(alpha = 0.42f))
                )
            }
        }
    }
}

@Composable
internal fun QuickActions(
    onRecommendClick: () -> Unit,
    onRankClick: () -> Unit,
    onCategoryClick: () -> Unit,
    onLibraryClick: () -> Unit,
    onDownloadsClick: () -> Unit
) {
    // Each Triple holds an icon, a label and a callback, and the forEach below destructures them
    // in that order.
    val actions = listOf(
        Triple(Icons.Rounded.AutoAwesome, "每日推荐", onRecommendClick),
        Triple(Icons.Rounded.EmojiEvents, "排行榜", onRankClick),
        Triple(Icons.Rounded.Category, "分类导航", onCategoryClick),
        Triple(Icons.Rounded.History, "书架", onLibraryClick),
        Triple(Icons.Rounded.Download, "缓存", onDownloadsClick)
    )
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Every action column takes weight 1f, so the five entries split the width equally. The
        // weights fill the row, so SpaceEvenly has no leftover space to distribute.
        actions.forEach { (icon, label, action) ->
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = action)
                    .padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    Modifier
                        .size(47.dp)
                        .clip(CircleShape)
                        .background(Brush.linearGradient(listOf(VioletPrimary.copy(alpha = 0.23f), SkyBlue.copy(alpha = 0.12f)))),
                    contentAlignment = Alignment.Center
                ) {
                    // The visible label is also used as the icon's content description.
                    Icon(icon, contentDescription = label, modifier = Modifier.size(24.dp), tint = VioletBright)
                }
                Spacer(Modifier.height(7.dp))
                Text(label, color = TextSecondary, fontSize = 11.sp, maxLines = 1)
            }
        }
    }
}

@Composable
internal fun RecommendRail(items: List<TodayRecommendItem>, onComicClick: (Long) -> Unit) {
    // Cards have a fixed width of 126dp. With a 0.72 aspect ratio, the cover is 126 / 0.72 = 175dp
    // tall.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // This uses the same index-plus-id key scheme as the recent-updates list, so duplicate ids
        // in today's recommendations do not collide.
        itemsIndexed(items, key = { index, item -> "$index-${item.id}" }) { _, item ->
            Column(
                Modifier
                    .width(126.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable { onComicClick(item.id) }
            ) {
                RemoteImage(
                    item.cover,
                    item.title,
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.72f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(SurfacePrimary)
                )
                Spacer(Modifier.height(8.dp))
                // softWrap = false together with maxLines = 1 keeps the title and rank on a single
                // ellipsized line. Tags may wrap to two lines, so cards in the rail can differ in
                // height.
                Text(item.title, color = TextPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                Spacer(Modifier.height(4.dp))
                Text(item.rank, color = VioletBright, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                Spacer(Modifier.height(2.dp))
                Text(item.tags, color = TextMuted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
internal fun HotRail(items: List<TodayHotItem>, onComicClick: (Long) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Cards are bounded between 220dp and 300dp wide rather than fixed, and the padding
        // applied after clickable keeps the whole padded area tappable.
        itemsIndexed(items, key = { index, item -> "$index-${item.id}" }) { _, item ->
            Row(
                Modifier
                    .widthIn(min = 220.dp, max = 300.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(SurfacePrimary.copy(alpha = 0.9f))
                    .clickable { onComicClick(item.id) }
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RemoteImage(item.cover, item.title, Modifier.size(62.dp).clip(RoundedCornerShape(12.dp)))
                Spacer(Modifier.width(10.dp))
                // The weighted text column gets the width left after the 62dp cover and the 10dp
                // spacer. Each of its three lines is single-line and ellipsized.
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = TextPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    Spacer(Modifier.height(4.dp))
                    Text("${item.rank} · ${item.tags}", color = TextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    Spacer(Modifier.height(3.dp))
                    Text(item.description, color = TextMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                }
            }
        }
    }
}

@Composable
internal fun RecentUpdateRow(item: RecentUpdateItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters here: clip comes before background and clickable, so both the fill
    // and the ripple follow the rounded shape. Padding comes last, so it sits inside the clickable
    // area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(SurfacePrimary.copy(alpha = 0.88f))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover is 78dp wide, and the 0.72 aspect ratio makes it 78 / 0.72 ≈ 108dp tall.
        // SurfaceSecondary shows behind it until the image draws.
        RemoteImage(
            item.cover,
            item.title,
            Modifier
                .width(78.dp)
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(12.dp))
                .background(SurfaceSecondary)
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.titleMedium, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(5.dp))
            Text(item.chapter, color = VioletBright, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Text(item.description, color = TextMuted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(10.dp))
        // This unweighted column is measured before the weighted text column, so long update
        // labels take width away from the title and description. These two texts have no maxLines
        // and may wrap.
        Column(horizontalAlignment = Alignment.End) {
            Text(item.updateLabel, color = TextSecondary, fontSize = 11.sp)
            Spacer(Modifier.height(5.dp))
            Text(item.updateTime, color = TextMuted, fontSize = 11.sp)
        }
    }
}
