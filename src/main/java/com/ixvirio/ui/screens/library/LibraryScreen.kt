/*
 * Renders the library screen with two tabs, one for reading history and one for saved comics, both
 * fed from a single view-model state. LibraryScreen owns the tab index and the view model, and
 * passes the matching list plus callbacks down to HistoryContent or FavoriteContent. Those
 * children only render and report taps: reading a chapter passes a chapterId, opening a comic
 * passes a comicId, and deleting passes a comicId back to the view model. Any change in the view
 * model's state flow recomposes the visible tab.
 */
package com.ixvirio.ui.screens.library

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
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
import com.ixvirio.data.local.FavoriteComicEntity
import com.ixvirio.data.local.ReadingHistoryEntity
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.RemoteImage
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

/**
 * Navigation stays with the caller: this screen only forwards IDs through onComicClick and
 * onReadChapter and never navigates itself.
 */
@Composable
fun LibraryScreen(container: AppContainer, onComicClick: (Long) -> Unit, onReadChapter: (Long) -> Unit) {
    // The factory's initializer runs only when no LibraryViewModel exists yet for the current
    // owner, so the repositories are bound once and reused across recompositions.
    val viewModel: LibraryViewModel = viewModel(factory = viewModelFactory { initializer { LibraryViewModel(container.libraryRepository, container.settingsRepository) } })
    // Collection pauses while the lifecycle is below STARTED, so the flow is not observed while
    // the screen is in the background.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Index 0 is history and 1 is favorites. Plain remember keeps it across recompositions but not
    // when the screen leaves composition, so it starts on history again.
    var selectedTab by remember { mutableIntStateOf(0) }
    AppBackground {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("书架", modifier = Modifier.weight(1f), color = TextPrimary, style = MaterialTheme.typography.headlineLarge)
                // The clear action shows only on the history tab and only when there is something
                // to clear. Because the list comes from uiState, it disappears once the cleared
                // state is emitted.
                if (selectedTab == 0 && uiState.history.isNotEmpty()) Text("清空历史", modifier = Modifier.clickable { viewModel.clearHistory() }, color = TextMuted)
            }
            Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                LibraryTab("最近阅读", selectedTab == 0) { selectedTab = 0 }
                LibraryTab("我的收藏", selectedTab == 1) { selectedTab = 1 }
            }
            Spacer(modifier = Modifier.height(14.dp))
            // Both delete handlers are passed as method references and receive a comicId, not a
            // chapterId.
            if (selectedTab == 0) HistoryContent(uiState.history, onReadChapter, viewModel::removeHistory) else FavoriteContent(uiState.favorites, onComicClick, viewModel::removeFavorite)
        }
    }
}

@Composable
private fun LibraryTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent corners, which gives a pill. Clip comes before
    // background so the fill is rounded, and clickable comes before padding so the padded area is
    // tappable too.
    Box(modifier = Modifier.clip(RoundedCornerShape(50)).background(if (selected) VioletPrimary else SurfacePrimary).clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 9.dp)) {
        Text(text, color = if (selected) Color.White else TextSecondary, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
private fun HistoryContent(history: List<ReadingHistoryEntity>, onReadChapter: (Long) -> Unit, onDelete: (Long) -> Unit) {
    // The early return is what lets the list below call history.first() without an empty check.
    if (history.isEmpty()) { EmptyState("还没有阅读记录", "打开一部漫画开始阅读吧"); return }
    LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The most recent entry gets a large card, the rest are listed as rows.
        item { ContinueReadingCard(history.first(), onReadChapter) }
        // drop(1) skips the entry already shown in the card, so three entries give one card and
        // two rows. Keys use comicId, so each comic may appear at most once in the list, because
        // lazy lists reject duplicate keys.
        items(history.drop(1), key = { it.comicId }) { item -> HistoryRow(item, { onReadChapter(item.chapterId) }, { onDelete(item.comicId) }) }
    }
}

@Composable
internal fun ContinueReadingCard(entity: ReadingHistoryEntity, onReadChapter: (Long) -> Unit) {
    // The whole card and the continue button both call onReadChapter with the same chapterId. The
    // button only adds a more visible target.
    Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brush.horizontalGradient(listOf(SurfaceSecondary, SurfacePrimary))).clickable { onReadChapter(entity.chapterId) }.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // An aspect ratio of 0.72 with an 86dp width gives a cover about 119.4dp tall (86 / 0.72).
        RemoteImage(entity.cover, entity.title, Modifier.width(86.dp).aspectRatio(0.72f).clip(RoundedCornerShape(13.dp)).background(SurfaceSecondary), ContentScale.Crop)
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(entity.title, color = TextPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(5.dp))
            Text(entity.chapterTitle, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(6.dp))
            // page and totalPages are shown as stored, with no clamping or percentage.
            Text("已读 ${entity.page}/${entity.totalPages} 页", color = VioletBright, fontSize = 11.sp)
        }
        Box(modifier = Modifier.clip(RoundedCornerShape(50)).background(VioletPrimary).clickable { onReadChapter(entity.chapterId) }.padding(horizontal = 14.dp, vertical = 10.dp)) { Text("继续", color = Color.White, fontWeight = FontWeight.Bold) }
    }
}

@Composable
internal fun HistoryRow(entity: ReadingHistoryEntity, onRead: () -> Unit, onDelete: () -> Unit) {
    // The 0.86 alpha lets the app background show slightly through each row.
    Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(SurfacePrimary.copy(alpha = 0.86f)).clickable(onClick = onRead).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // No ContentScale is passed here, unlike the card and grid covers, so RemoteImage's own
        // default applies. At 62dp wide the cover is about 86.1dp tall.
        RemoteImage(entity.cover, entity.title, Modifier.width(62.dp).aspectRatio(0.72f).clip(RoundedCornerShape(10.dp)).background(SurfaceSecondary))
        Spacer(modifier = Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(entity.title, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // No overflow is set, so a long chapter title is cut at one line without an ellipsis.
            Text(entity.chapterTitle, color = TextMuted, fontSize = 11.sp, maxLines = 1)
        }
        // The IconButton handles its own tap, so deleting does not also trigger the row's onRead.
        IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, contentDescription = "删除记录", tint = TextMuted) }
    }
}

@Composable
private fun FavoriteContent(favorites: List<FavoriteComicEntity>, onComicClick: (Long) -> Unit, onDelete: (Long) -> Unit) {
    // An empty list shows the placeholder and returns before the grid is built.
    if (favorites.isEmpty()) { EmptyState("书架还是空的", "在漫画详情页点击收藏后，会显示在这里"); return }
    // Three fixed columns share the width left after 32dp of side padding and two 10dp gaps. On a
    // 360dp screen that is (360 - 32 - 20) / 3 ≈ 102.7dp per column, and the cover is about
    // 142.6dp tall.
    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(favorites, key = { it.comicId }) { entity ->
            Column(modifier = Modifier.clickable { onComicClick(entity.comicId) }, verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Box {
                    RemoteImage(entity.cover, entity.title, Modifier.fillMaxWidth().aspectRatio(0.72f).clip(RoundedCornerShape(12.dp)).background(SurfaceSecondary), ContentScale.Crop)
                    // The delete button sits over the cover's top-end corner inside the Box. Its
                    // own click consumes the tap, so the cell's onComicClick does not fire when
                    // deleting.
                    IconButton(modifier = Modifier.align(Alignment.TopEnd), onClick = { onDelete(entity.comicId) }) { Icon(Icons.Rounded.Delete, contentDescription = "删除收藏", tint = TextPrimary) }
                }
                // Titles may use two lines with a fixed 15sp line height, so cells in the same row
                // keep even text heights.
                Text(entity.title, color = TextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 15.sp)
            }
        }
    }
}
