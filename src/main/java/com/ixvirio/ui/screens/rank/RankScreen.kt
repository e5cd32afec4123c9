/*
 * Shows the ranking screen. RankScreen gets a RankViewModel built from the container's comic
 * repository, collects its state with lifecycle awareness, and picks a loading, error or content
 * view. The content is one LazyColumn: a title, a row of tabs for the known list keys, then the
 * selected list as a podium of the top three plus rows for the rest. Tab taps go to
 * viewModel.select, and item taps pass the comic id to onComicClick. Podium and RankListRow are
 * private renderers for RankItem.
 */
package com.ixvirio.ui.screens.rank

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixvirio.data.model.RankData
import com.ixvirio.data.model.RankItem
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.components.PosterCard
import com.ixvirio.ui.components.RemoteImage
import com.ixvirio.ui.components.SectionTitle
import com.ixvirio.ui.theme.RankGold
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

@Composable
fun RankScreen(container: AppContainer, onComicClick: (Long) -> Unit) {
    // The factory runs only when the current ViewModelStoreOwner has no RankViewModel yet, so
    // recompositions reuse the same instance and its state.
    val viewModel: RankViewModel = viewModel(factory = viewModelFactory { initializer { RankViewModel(container.comicRepository) } })
    val state by viewModel.state.collectAsStateWithLifecycle()
    AppBackground {
        // The full-screen loading and error views appear only while there is no data. Once lists
        // have loaded, a later load that sets loading or error keeps showing the old lists.
        if (state.loading && state.data == null) {
            LoadingState(message = "正在加载排行榜...")
        } else if (state.error != null && state.data == null) {
            // Retry calls load on the view model directly, and the branch above shows the spinner
            // again if load sets loading.
            ErrorState(state.error.orEmpty(), onRetry = viewModel::load)
        } else {
            // Covers null data when neither flag matched above, so the content branch still
            // renders from a default RankData.
            val data = state.data ?: RankData()
            // Tabs follow this fixed order. A key absent from data.lists gets no tab, and lists
            // stored under any other key never get a tab.
            val keys = listOf("popular", "new", "favorite", "bestseller")
            // If the selected key has no list, the first map entry is shown instead. For example,
            // with selected "new" missing, the first list appears while no tab is highlighted.
            val selected = data.lists[state.selected] ?: data.lists.values.firstOrNull()
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                // The list has only bottom padding, so the first row applies the status bar inset itself.
                item { SectionTitle("排行榜", "实时热度榜单", modifier = Modifier.statusBarsPadding().padding(horizontal = 16.dp)) }
                item {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        items(keys) { key ->
                            data.lists[key]?.let { RankingTab(it.name, key == state.selected, { viewModel.select(key) }) }
                        }
                    }
                }
                // takeIf sends both a missing list and an empty one to the EmptyState after the
                // elvis. The let block ends in a Unit call, so it never yields null itself.
                selected?.takeIf { it.items.isNotEmpty() }?.let { list ->
                    item { SectionTitle("本期榜单", "点击作品查看详情", modifier = Modifier.padding(horizontal = 16.dp)) }
                    // With five items, the podium takes ranks 1 to 3 and the rows show items 4 and
                    // 5. With one or two items, there is no podium and every item is a row.
                    if (list.items.size >= 3) item { Podium(list.items.take(3), onComicClick) }
                    itemsIndexed(
                        items = if (list.items.size >= 3) list.items.drop(3) else list.items,
                        key = { index, item -> "rank-$index-${item.id}-${item.rank}" },
                    ) { _, item ->
                        RankListRow(item, { onComicClick(item.id) }, Modifier.padding(horizontal = 16.dp))
                    }
                } ?: item { EmptyState(Icons.Rounded.LocalFireDepartment, "暂无排行榜", "稍后再来看看。") }
            }
        }
    }
}

@Composable
private fun RankingTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent corners, which gives a pill of any width.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(50)).background(if (selected) VioletPrimary else SurfacePrimary)
            .clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 10.dp),
    ) {
        Text(text, color = if (selected) Color.White else TextSecondary, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
private fun Podium(items: List<RankItem>, onComicClick: (Long) -> Unit) {
    // Second, first, third: the winner stands in the middle.
    val ordered = listOf(items[1], items[0], items[2])
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The winner is chosen by rank == 1, not by position. If no item has rank 1, all three
        // columns get the smaller size.
        ordered.forEach { item ->
            val first = item.rank == 1
            Column(
                modifier = Modifier.weight(if (first) 1.13f else 0.92f).padding(top = if (first) 0.dp else 26.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PosterCard(
                    item.title,
                    item.cover,
                    { onComicClick(item.id) },
                    Modifier.fillMaxWidth(),
                    badge = item.rank.toString(),
                    meta = item.hot,
                )
                Spacer(Modifier.height(8.dp))
                // The hot value also appears as the card's meta. Here it is gold for rank 1 and
                // cut to one line.
                Text(item.hot, color = if (first) RankGold else VioletBright, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun RankListRow(item: RankItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(SurfacePrimary.copy(alpha = 0.86f)).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Two-digit padding turns rank 4 into "04" while 12 stays "12". The fixed 42dp width keeps
        // covers aligned across rows.
        Text(item.rank.toString().padStart(2, '0'), color = TextMuted, fontSize = 25.sp, fontWeight = FontWeight.Black, modifier = Modifier.width(42.dp))
        // At a 0.72 ratio, the 70dp-wide cover is about 97dp tall.
        RemoteImage(item.cover, item.title, Modifier.width(70.dp).aspectRatio(0.72f).clip(RoundedCornerShape(12.dp)).background(SurfaceSecondary))
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the width left between the cover and the chevron, so long
        // titles end in an ellipsis instead of pushing the chevron out.
        Column(Modifier.weight(1f)) {
            Text(item.title, color = TextPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.LocalFireDepartment, null, tint = VioletBright, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(item.hot, color = VioletBright, fontSize = 12.sp)
            }
            // The tag line is left out entirely when there are no tags, rather than showing an
            // empty line.
            if (item.tags.isNotEmpty()) Text(item.tags.joinToString(" · "), color = TextMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 3.dp))
        }
        Icon(Icons.Rounded.ChevronRight, null, tint = TextMuted)
    }
}
