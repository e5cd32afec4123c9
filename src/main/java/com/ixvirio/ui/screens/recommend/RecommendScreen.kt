package com.ixvirio.ui.screens.recommend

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvirio.data.model.HomeData
import com.ixvirio.data.model.TodayHotItem
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.HomeHeader
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.components.RemoteImage
import com.ixvirio.ui.components.SearchGrid
import com.ixvirio.ui.components.SectionHeader
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

@Composable
fun RecommendScreen(
    container: AppContainer,
    onBack: () -> Unit,
    onComicClick: (Long) -> Unit
) {
    // The factory's initializer runs only when this owner has no RecommendViewModel yet. Later
    // recompositions reuse that instance and the repository it captured.
    val viewModel: RecommendViewModel = viewModel(
        factory = viewModelFactory {
            initializer { RecommendViewModel(container.comicRepository) }
        }
    )
    val state by viewModel.state.collectAsStateWithLifecycle()

    AppBackground {
        when {
            // The full-screen spinner shows only before any data has arrived. A reload that
            // already has data keeps the list on screen.
            state.loading && state.data == null -> LoadingState(message = "正在加载推荐内容...")
            // An error replaces the screen only when there is nothing to show. If earlier data
            // exists, the error is not displayed and the list stays.
            state.error != null && state.data == null -> ErrorState(
                message = state.error.orEmpty(),
                onRetry = viewModel::load
            )
            else -> {
                // When data is null here, a default HomeData stands in, so the list still builds
                // and the header with its back action stays reachable.
                val data = state.data ?: HomeData()
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .navigationBarsPadding(),
                    contentPadding = PaddingValues(bottom = 30.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    item {
                        HomeHeader(
                            title = "推荐",
                            subtitle = "今日热搜与站内热门作品",
                            actionTitle = "返回",
                            actionIcon = Icons.AutoMirrored.Rounded.ArrowBack,
                            onActionClick = onBack
                        )
                    }
                    // The section header is emitted only together with its rows, so an empty
                    // section leaves no orphan title.
                    if (data.todayHot.isNotEmpty()) {
                        item {
                            SectionHeader(
                                title = "今日必看",
                                action = "重点"
                            )
                        }
                        // Lazy list keys must be unique, and Compose throws on a duplicate key.
                        // Each id in todayHot must therefore appear only once.
                        items(data.todayHot, key = { it.id }) { item ->
                            HotRecommendRow(
                                item = item,
                                onClick = { onComicClick(item.id) },
                                modifier = Modifier.padding(horizontal = 16.dp)
                            )
                        }
                    }
                    if (data.hotRecommendations.isNotEmpty()) {
                        item {
                            SectionHeader(title = "本站热门", action = "优质")
                        }
                        // The whole grid is a single list item, so it scrolls as one block inside
                        // the column.
                        item {
                            SearchGrid(
                                comics = data.hotRecommendations,
                                onComicClick = onComicClick,
                                modifier = Modifier.fillMaxWidth(),
                                columns = 3
                            )
                        }
                    }
                    // With both sections empty, the empty hint shows below the header instead of
                    // a blank page.
                    if (data.todayHot.isEmpty() && data.hotRecommendations.isEmpty()) {
                        item(content = RecommendScreenComposables.noRecommendations)
                    }
                }
            }
        }
    }
}

@Composable
private fun HotRecommendRow(
    item: TodayHotItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Order matters here. The clip comes before the background and click so the fill and ripple
    // follow the rounded corners. The padding comes last so the inset area still responds to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(SurfacePrimary.copy(alpha = 0.9f))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rank badge
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        listOf(
                            VioletPrimary.copy(alpha = 0.28f),
                            SurfaceSecondary
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // The rank string goes into a 42dp circle, so long values can overflow the badge.
            Text(item.rank, color = VioletBright, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.width(11.dp))
        RemoteImage(
            imageUrl = item.cover,
            contentDescription = item.title,
            modifier = Modifier
                .width(66.dp)
                .height(92.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SurfaceSecondary)
        )
        Spacer(Modifier.width(12.dp))
        // The text column takes whatever width remains. The fixed parts use 42 + 11 + 66 + 12 =
        // 131dp, plus 20dp of row padding.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.title,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
                color = TextPrimary
            )
            Spacer(Modifier.height(6.dp))
            Text(
                item.tags,
                color = TextSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative; the rank text beside it carries the meaning, which is
                // why it has no content description.
                Icon(
                    imageVector = Icons.Rounded.LocalFireDepartment,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = VioletBright
                )
                Spacer(Modifier.width(4.dp))
                Text(item.rank, color = VioletBright, fontSize = 11.sp)
            }
        }
    }
}
