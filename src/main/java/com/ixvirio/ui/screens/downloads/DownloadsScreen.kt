/*
 * Shows the offline cache as a list of chapter download records, with a summary card at the top.
 * The screen gets a DownloadsViewModel built from the container's download repository and collects
 * its downloads flow as state. Each record's status string picks the row's icon, subtitle and tap
 * action. Taps and the delete button go back to the view model (retry, delete) or out through the
 * navigation callbacks. The list re-renders whenever the flow emits.
 */
package com.ixvirio.ui.screens.downloads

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.theme.DeepSpace
import com.ixvirio.ui.theme.ErrorRed
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

/**
 * Needs an AppContainer for the repository. Chapter and comic clicks are handed up as ids, so
 * navigation stays with the caller.
 */
@Composable
fun DownloadsScreen(container: AppContainer, onOpenChapter: (Long) -> Unit, onComicClick: (Long) -> Unit) {
  // The factory runs only when no DownloadsViewModel exists yet for the current
  // ViewModelStoreOwner. Recompositions and configuration changes reuse the same instance and its
  // repository.
  val viewModel: DownloadsViewModel = viewModel(factory = viewModelFactory { initializer { DownloadsViewModel(container.downloadRepository) } })
  // Collection runs only while the lifecycle is at least STARTED. Until the flow emits, this holds
  // whatever initial value the view model's state exposes.
  val downloads by viewModel.downloads.collectAsStateWithLifecycle()
  AppBackground {
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
      Text("离线缓存", Modifier.padding(horizontal = 18.dp, vertical = 14.dp), color = TextPrimary, style = MaterialTheme.typography.headlineLarge)
      // An empty list shows the empty state alone, with no summary card.
      if (downloads.isEmpty()) EmptyState("还没有离线内容", "在章节目录或阅读器里缓存喜欢的内容")
      else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The summary is the first lazy item, so it scrolls away together with the rows.
        item { DownloadSummary(downloads) }
        // chapterId is the item key, so it must be unique across the list, because LazyColumn
        // rejects duplicate keys. It also keeps row state attached to the same chapter when the
        // list reorders.
        items(downloads, key = { it.chapterId }) { download ->
          // Completed chapters open in the reader, failed ones retry, pending ones open the comic.
          DownloadRow(download, { if (download.status == "complete") onOpenChapter(download.chapterId) else if (download.status == "failed") viewModel.retry(download) else onComicClick(download.comicId) }, { viewModel.delete(download.chapterId) })
        }
      }
    }
  }
}

/**
 * Every figure is derived from the list passed in, so it tracks each emission of the flow.
 */
@Composable
private fun DownloadSummary(downloads: List<DownloadedChapterEntity>) {
  // Only the exact string "complete" counts here, so failed and in-progress records are excluded.
  val complete = downloads.count { it.status == "complete" }
  // Sums bytes across every record, whatever its status, so partial downloads add to the storage
  // figure.
  val bytes = downloads.sumOf { it.bytes }
  Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brush.horizontalGradient(listOf(VioletPrimary.copy(alpha = 0.28f), SurfacePrimary))).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(48.dp).clip(CircleShape).background(VioletPrimary.copy(alpha = 0.22f)), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Storage, null, tint = VioletBright) }
    Spacer(Modifier.width(13.dp))
    Column(Modifier.weight(1f)) { Text("$complete 话已缓存", color = TextPrimary, fontWeight = FontWeight.Bold); Text("本地占用 ${formatBytes(bytes)}", color = TextMuted, fontSize = 12.sp) }
    // The task count is the full list size, including failed and pending entries.
    Text("${downloads.size} 个任务", color = VioletBright, fontSize = 12.sp)
  }
}

/**
 * The status string selects one of three layouts: "complete", "failed", or anything else, which is
 * treated as in progress.
 */
@Composable
private fun DownloadRow(download: DownloadedChapterEntity, onClick: () -> Unit, onDelete: () -> Unit) {
  // A zero total gives 0f instead of dividing by zero. For example, 3 of 12 pages gives 0.25.
  val progress = if (download.total > 0) download.downloaded.toFloat() / download.total else 0f
  Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(17.dp)).background(SurfacePrimary.copy(alpha = 0.9f)).clickable(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(44.dp).clip(RoundedCornerShape(13.dp)).background(SurfaceSecondary), contentAlignment = Alignment.Center) {
      // Any status other than the two named ones shows a spinner instead of an icon.
      when (download.status) {
        "complete" -> Icon(Icons.Rounded.DownloadDone, null, tint = VioletBright)
        "failed" -> Icon(Icons.Rounded.ErrorOutline, null, tint = ErrorRed)
        else -> CircularProgressIndicator(Modifier.size(23.dp), color = VioletBright, strokeWidth = 2.dp)
      }
    }
    Spacer(Modifier.width(12.dp))
    Column(Modifier.weight(1f)) {
      // A blank comic title falls back to a placeholder label. The chapter title below is shown as
      // stored.
      Text(download.comicTitle.ifBlank { "未知漫画" }, color = TextPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
      Spacer(Modifier.height(3.dp))
      Text(download.chapterTitle, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
      Spacer(Modifier.height(7.dp))
      // The in-progress bar clamps progress to 0..1, so a downloaded count above the total still
      // draws a full bar.
      if (download.status == "complete") Text("${download.total} 页 · ${formatBytes(download.bytes)}", color = TextMuted, fontSize = 11.sp)
      else if (download.status == "failed") Text("缓存失败，点击重试", color = ErrorRed, fontSize = 11.sp)
      else { LinearProgressIndicator({ progress.coerceIn(0f, 1f) }, Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(4.dp)), color = VioletBright, trackColor = DeepSpace); Spacer(Modifier.height(4.dp)); Text("${download.downloaded}/${download.total} 页", color = TextMuted, fontSize = 10.sp) }
    }
    // Delete is offered for every status and calls the view model with this row's chapterId only.
    IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, "删除离线内容", tint = TextMuted) }
    // The play hint appears only on completed rows, the ones that open the reader when tapped.
    if (download.status == "complete") Icon(Icons.Rounded.PlayArrow, null, tint = VioletBright)
  }
}

/**
 * Divides by 1024 until the value is under 1024 or the largest unit is reached. For example, 1536
 * gives 1.5 KB.
 */
private fun formatBytes(bytes: Long): String {
  // Zero and negative sizes both print as zero bytes.
  if (bytes <= 0) return "0 B"
  val units = arrayOf("B", "KB", "MB", "GB")
  var value = bytes.toDouble(); var unit = 0
  // Stops at GB, so larger sizes stay in GB. For example, 5 TiB prints as 5120.0 GB.
  while (value >= 1024.0 && unit < units.lastIndex) { value /= 1024.0; unit++ }
  // Plain bytes print as a whole number. Larger units get one decimal place, formatted with the
  // default locale, so the decimal separator may be a comma.
  return if (unit == 0) "${value.toLong()} ${units[unit]}" else "%.1f %s".format(value, units[unit])
}
