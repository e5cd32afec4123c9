/*
 * Renders a comic's detail page from a per-comic DetailViewModel. DetailScreen builds or reuses
 * that view model, collects its state, and picks one of three views: full-screen loading,
 * full-screen error, or the detail content. DetailContent lays out a single vertical lazy list:
 * the hero header, the read and all-chapters buttons, an inline error, the description card, the
 * latest chapters and a horizontal row of related comics. DetailHero draws the blurred cover
 * backdrop with a gradient scrim, the back and favorite buttons, and the foreground cover with its
 * metadata. Navigation is handed up through callbacks, while load, toggleFavorite and openChapter
 * go to the view model.
 */
package com.ixvirio.ui.screens.detail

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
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
import com.ixvirio.data.model.DetailData
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.components.RemoteImage
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright

@Composable
fun DetailScreen(
    container: AppContainer,
    comicId: Long,
    onBack: () -> Unit,
    onReadChapter: (Long) -> Unit,
    onOpenChapters: () -> Unit,
    onComicClick: (Long) -> Unit
) {
    // The key ties the instance to the comic id, so a different id in the same ViewModelStoreOwner
    // gets a new view model instead of one built for an earlier id. The factory only runs when no
    // instance exists for that key, so the repositories from container are captured once, at
    // creation.
    val viewModel: DetailViewModel = viewModel(
        key = "detail-$comicId",
        factory = viewModelFactory {
            initializer {
                DetailViewModel(
                    comicId = comicId,
                    repository = container.comicRepository,
                    libraryRepository = container.libraryRepository,
                    downloadRepository = container.downloadRepository,
                    settingsRepository = container.settingsRepository
                )
            }
        }
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and state
    // is a delegated property, so it cannot be smart-cast below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    AppBackground {
        // Branch order matters: loading or an error replaces the page only while there is no
        // detail yet. Once detail is set, the third branch wins even if loading is true or error
        // is set, so a refresh keeps the content on screen. If nothing is loading, there is no
        // error and there is no detail, nothing is drawn inside the background.
        when {
            state.loading && state.detail == null -> LoadingState(message = "正在加载漫画详情...")
            // orEmpty turns the nullable error into a String for ErrorState, and the retry calls
            // load again on the same view model.
            state.error != null && state.detail == null -> ErrorState(state.error.orEmpty(), onRetry = viewModel::load)
            // detail!! repeats the null check because the delegated state cannot be smart-cast.
            // onStartReading does not navigate on its own; it passes onReadChapter to openChapter,
            // so the call to that callback is left to the view model.
            state.detail != null -> DetailContent(
                data = state.detail!!,
                favorite = state.favorite,
                openingChapter = state.openingChapter,
                error = state.error,
                onBack = onBack,
                onToggleFavorite = viewModel::toggleFavorite,
                onStartReading = { viewModel.openChapter(onReadChapter) },
                onReadChapter = onReadChapter,
                onOpenChapters = onOpenChapters,
                onComicClick = onComicClick
            )
        }
    }
}

@Composable
private fun DetailContent(
    data: DetailData,
    favorite: Boolean,
    openingChapter: Boolean,
    error: String?,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onStartReading: () -> Unit,
    onReadChapter: (Long) -> Unit,
    onOpenChapters: () -> Unit,
    onComicClick: (Long) -> Unit
) {
    // navigationBarsPadding plus the 34dp bottom content padding keep the last row above the
    // system navigation bar. spacedBy adds 18dp between every emitted item, including the
    // conditional ones.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        contentPadding = PaddingValues(bottom = 34.dp)
    ) {
        // The hero has no status-bar inset of its own, so its backdrop is drawn under the status
        // bar. Only its buttons are pushed down.
        item { DetailHero(data, onBack, favorite, onToggleFavorite) }
        item {
            Row(Modifier.padding(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons take weight(1f), so they split the row equally. While
                // openingChapter is true the button is disabled, so repeated taps cannot start
                // another open, and its icon and label switch to the waiting form.
                Button(
                    onClick = onStartReading,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = VioletBright),
                    enabled = !openingChapter
                ) {
                    Icon(if (openingChapter) Icons.Rounded.Schedule else Icons.Rounded.AutoStories, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(7.dp))
                    Text(if (openingChapter) "章节准备中" else "开始阅读", fontWeight = FontWeight.Black)
                }
                OutlinedButton(
                    onClick = onOpenChapters,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    border = androidx.compose.foundation.BorderStroke(1.dp, Color(0x66C4B5FD)),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                ) {
                    Icon(Icons.Rounded.Autorenew, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(7.dp))
                    Text("全部章节", fontWeight = FontWeight.Black)
                }
            }
        }
        // Inline errors only appear in this layout, which exists only when detail is present. An
        // error from a later action therefore shows here without replacing the page.
        if (error != null) item {
            Text(error, color = Color(0xFFFFCDD2), modifier = Modifier.padding(horizontal = 18.dp), style = MaterialTheme.typography.bodySmall)
        }
        item {
            Column(Modifier.padding(horizontal = 18.dp)) {
                Card(
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfacePrimary),
                    border = androidx.compose.foundation.BorderStroke(1.dp, SurfaceSecondary)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        // The description is capped at eight lines with an ellipsis, and there is
                        // no control here to expand it.
                        Text(data.description, color = TextSecondary, maxLines = 8, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium, lineHeight = 22.sp)
                    }
                }
            }
        }
        // The header row and the chapter rows are emitted only when latestChapters is non-empty,
        // so an empty list leaves no empty section.
        if (data.latestChapters.isNotEmpty()) {
            item {
                Column(Modifier.padding(horizontal = 18.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("最新更新", color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                        TextButton(onClick = onOpenChapters) { Text("章节列表", color = VioletBright) }
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
            // chapterId is the lazy item key, and LazyColumn requires keys to be unique, so two
            // chapters with the same id in this list would throw. In the modifier chain, the outer
            // padding comes before clip and background, which insets the tinted tile by 18dp.
            // clickable follows clip, so the ripple keeps the rounded shape. The inner padding
            // comes last, so the whole tinted area responds to taps.
            itemsIndexed(data.latestChapters, key = { _, chapter -> chapter.chapterId }) { _, chapter ->
                Row(
                    modifier = Modifier
                        .padding(horizontal = 18.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(SurfaceSecondary)
                        .clickable { onReadChapter(chapter.chapterId) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(chapter.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                }
            }
        }
        if (data.related.isNotEmpty()) {
            item {
                Text("你可能也喜欢", color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 18.dp))
            }
            item {
                // The horizontal LazyRow sits inside one item of the vertical list, so it scrolls
                // sideways on its own while the outer list scrolls vertically.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // item.id keys must also be unique within related. Each card is 112dp wide,
                    // and its cover at aspect 0.72 is 112 / 0.72, about 155.6dp tall, plus the
                    // title under it.
                    items(data.related, key = { it.id }) { item ->
                        Column(
                            modifier = Modifier
                                .width(112.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .clickable { onComicClick(item.id) }
                        ) {
                            RemoteImage(
                                imageUrl = item.cover,
                                contentDescription = item.title,
                                modifier = Modifier
                                    .width(112.dp)
                                    .aspectRatio(0.72f)
                                    .clip(RoundedCornerShape(16.dp))
                            )
                            Spacer(Modifier.height(7.dp))
                            Text(item.title, color = Color.White, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The Box has a fixed 410dp height and stacks its children in order: the blurred cover, the
 * gradient scrim, the two buttons, then the bottom info column, so later children draw on top.
 */
@Composable
internal fun DetailHero(
    data: DetailData,
    onBack: () -> Unit,
    favorite: Boolean,
    onToggleFavorite: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(410.dp)
    ) {
        // The backdrop reuses the same cover URL. Crop fills the full 410dp box, and blur(24dp)
        // softens it so the foreground cover stands out. Modifier.blur only takes effect on
        // Android 12 and newer.
        RemoteImage(
            imageUrl = data.cover,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .blur(24.dp),
            contentScale = ContentScale.Crop
        )
        // The scrim's alpha rises from 0x55 (about 33%) at the top to 0xF5 (about 96%) at the
        // bottom. This darkens the lower area where the white title and metadata sit.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x55080615),
                            Color(0xF5080615)
                        )
                    )
                )
        )
        // The button sits at the Box's default top-start. statusBarsPadding is applied before the
        // 14dp top padding, so the button clears the status bar first. clip comes before
        // background, so the translucent scrim behind the icon is circular.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 8.dp, top = 14.dp)
                .clip(CircleShape)
                .background(Color(0x55000000))
        ) {
            Icon(Icons.Rounded.ArrowBack, contentDescription = "返回", tint = Color.White)
        }
        // The favorite button is aligned top-end, and its icon, content description and tint all
        // switch on the same favorite flag, so they cannot disagree.
        IconButton(
            onClick = onToggleFavorite,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(top = 14.dp, end = 8.dp)
                .clip(CircleShape)
                .background(Color(0x55000000))
        ) {
            Icon(
                imageVector = if (favorite) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                contentDescription = if (favorite) "取消收藏" else "收藏",
                tint = if (favorite) VioletBright else Color.White
            )
        }
        // The info column is anchored bottom-start over the scrim. Its height comes from its
        // content, not from the 410dp box.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                // The foreground cover uses 128 / 0.72, which gives about 177.8dp of height. The
                // SurfaceSecondary background shows while the image is loading or if it fails.
                RemoteImage(
                    imageUrl = data.cover,
                    contentDescription = data.title,
                    modifier = Modifier
                        .width(128.dp)
                        .aspectRatio(0.72f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(SurfaceSecondary)
                )
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives the text column whatever width is left after the 128dp cover
                // and the 14dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(data.title, style = MaterialTheme.typography.headlineMedium, maxLines = 2, overflow = TextOverflow.Ellipsis, color = Color.White, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(8.dp))
                    // ifBlank replaces an empty or whitespace-only author with the fallback label.
                    Text(data.author.ifBlank { "作者未知" }, color = TextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(7.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.LocalFireDepartment, null, Modifier.size(16.dp), tint = VioletBright)
                        Spacer(Modifier.width(4.dp))
                        Text(data.heat, color = VioletBright, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(7.dp))
                    // status, chapterCount and lastUpdated are joined as they are with middle
                    // dots. With maxLines = 2 and no overflow set, extra text is clipped, not
                    // ellipsized.
                    Text("${data.status} · ${data.chapterCount}话 · ${data.lastUpdated}", color = TextMuted, fontSize = 11.sp, maxLines = 2)
                }
            }
        }
    }
}
