/*
 * Shows the chapter list of one comic. ChaptersScreen gets a ChaptersViewModel for the comic id,
 * collects its state, and shows a loading, error or list view. The sort button can reverse the
 * list. Each row is drawn by ChapterRow, which looks up the chapter's download record in
 * state.downloads to show a cache status line and a download button. Row taps leave through
 * onReadChapter with the chapter id, while download taps and retries call back into the view
 * model.
 */
package com.ixvirio.ui.screens.chapters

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.ChaptersData
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.ErrorState
import com.ixvirio.ui.components.LoadingState
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

/**
 * Needs the container only to supply the three repositories that the view model is built from.
 */
@Composable
fun ChaptersScreen(
    container: AppContainer,
    comicId: Long,
    onBack: () -> Unit,
    onReadChapter: (chapterId: Long) -> Unit
) {
    // The key holds comicId, so each comic gets its own view model in the store. Without it, a
    // second comic opened from the same owner would get back the first comic's instance. The
    // factory runs only when no instance exists for the key, so comicId is fixed when the model is
    // created.
    val model: ChaptersViewModel = viewModel(
        key = "chapters-$comicId",
        factory = viewModelFactory {
            initializer {
                ChaptersViewModel(
                    comicId = comicId,
                    comicRepository = container.comicRepository,
                    downloadRepository = container.downloadRepository,
                    libraryRepository = container.libraryRepository
                )
            }
        }
    )
    // Collection pauses while the lifecycle is below started, and each new state value recomposes
    // the screen.
    val state by model.state.collectAsStateWithLifecycle()

    AppBackground {
        // Order matters here. The loading and error views replace the content only while no data
        // exists. For example, loading = true with data present falls through to the list, so a
        // reload or later error keeps the old chapters on screen.
        when {
            state.loading && state.data == null -> LoadingState(message = "正在加载章节目录...")
            // orEmpty turns the nullable error into the String that ErrorState takes. The retry
            // button calls model.load again.
            state.error != null && state.data == null -> ErrorState(state.error.orEmpty(), onRetry = model::load)
            else -> {
                // With no data and neither a load nor an error pending, an empty ChaptersData
                // built from just comicId is used. This leads to the empty-state view under the
                // header.
                val data = state.data ?: ChaptersData(comicId = comicId)
                // asReversed gives a reversed view of the same list, so the data keeps its
                // original order and only the display order flips.
                val chapters = if (state.descending) {
                    data.chapters.asReversed()
                } else {
                    data.chapters
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .navigationBarsPadding()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = TextPrimary)
                        }
                        // The weight fills the space between the back and sort buttons, so a long
                        // subtitle is cut with an ellipsis instead of pushing the sort button off
                        // the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("章节目录", color = TextPrimary, style = MaterialTheme.typography.titleLarge)
                            Text(
                                "${data.comicTitle} · ${data.total}话",
                                color = TextMuted,
                                fontSize = 11.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        // toggleSort flips state.descending in the model. The next state then
                        // recomputes the chapters order above.
                        IconButton(onClick = model::toggleSort) {
                            Icon(Icons.AutoMirrored.Rounded.Sort, contentDescription = "排序", tint = TextPrimary)
                        }
                    }

                    // The header stays visible even when the list is empty.
                    if (chapters.isEmpty()) {
                        EmptyState(title = "暂无章节", detail = "稍后再来看看")
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(9.dp)
                        ) {
                            // The key joins position and chapter id, so two entries with the same
                            // id still get distinct keys. Because the index is part of the key,
                            // reversing the order gives every item a new key.
                            itemsIndexed(
                                items = chapters,
                                key = { index, item -> "chapter-$index-${item.chapterId}" }
                            ) { _, item ->
                                ChapterRow(
                                    item = item,
                                    entity = state.downloads[item.chapterId],
                                    onClick = { onReadChapter(item.chapterId) },
                                    onDownload = { model.download(item) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one chapter. It reads entity.status to pick the status text, the button state and the
 * icon. A null entity means the chapter has no download record.
 */
@Composable
private fun ChapterRow(
    item: ChapterItem,
    entity: DownloadedChapterEntity?,
    onClick: () -> Unit,
    onDownload: () -> Unit
) {
    // status is null when there is no record. It is compared only against the literals "complete",
    // "downloading" and "failed".
    val status = entity?.status
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(SurfacePrimary.copy(alpha = 0.86f))
            .clickable(onClick = onClick)
            .padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(VioletBright.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            // The badge shows the chapter number after toInt conversion. When number is null it
            // falls back to the chapter's order.
            Text(
                text = item.number?.toInt()?.toString() ?: item.order.toString(),
                color = VioletBright,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(11.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets the title shrink only when space runs out. The NEW
                // and special tags after it then stay visible instead of being pushed out.
                Text(
                    item.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (item.isNew) {
                    Text(
                        "NEW",
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(VioletPrimary)
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                if (item.isSpecial) {
                    Text("特别篇", modifier = Modifier.padding(start = 6.dp), color = TextSecondary, fontSize = 9.sp)
                }
            }
            // For a download in progress the counts come from the record, for example "缓存中 3/20".
            // A null status or any unlisted value shows the not-cached text.
            Text(
                when (status) {
                    "complete" -> "已缓存"
                    "downloading" -> "缓存中 ${entity?.downloaded}/${entity?.total}"
                    "failed" -> "缓存失败"
                    else -> "未缓存"
                },
                modifier = Modifier.padding(top = 3.dp),
                color = if (status == "complete") VioletBright else TextMuted,
                fontSize = 10.sp
            )
        }
        // The button is disabled while complete or downloading. Downloads can therefore start only
        // from no record, "failed" or an unknown status, which makes a failed chapter retryable.
        IconButton(
            onClick = onDownload,
            enabled = status != "complete" && status != "downloading"
        ) {
            // While downloading, a spinner takes the icon's place; the button stays disabled.
            if (status == "downloading") {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = VioletBright)
            } else {
                // Only "complete" gets the done icon, the bright tint and the downloaded label;
                // every other status shows the plain download icon.
                Icon(
                    if (status == "complete") Icons.Rounded.DownloadDone else Icons.Rounded.Download,
                    contentDescription = if (status == "complete") "已下载" else "下载",
                    tint = if (status == "complete") VioletBright else TextSecondary
                )
            }
        }
    }
}
