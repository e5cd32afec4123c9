/*
 * Draws the reader's chapter catalog as an overlay: a dimmed strip beside a panel holding a title
 * row above a spinner, an error with retry, or the chapter list. State arrives through the
 * reader's State holder, and catalogVisible is shared with the reader, which composes the panel
 * while it is true. Every row click goes through one remembered select action.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.ImagesData
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary

/**
 * The chapter list as a side panel; a tap on the dimmed strip closes it.
 */
@Composable
internal fun ReaderCatalog(
    viewModel: ReaderViewModel,
    stateHolder: State<ReaderUiState>,
    data: ImagesData,
    catalogVisible: MutableState<Boolean>,
    onOpenChapter: (Long) -> Unit
) {
    val state = stateHolder.value
    // Keyed on data, viewModel and onOpenChapter only; a new catalogVisible or stateHolder
    // instance alone would not rebuild the action.
    val onSelect = remember(data, viewModel, onOpenChapter) {
        ChapterSelectAction(data, viewModel, onOpenChapter, catalogVisible, stateHolder)
    }
    // Weights 0.18 and 0.82 split the full width, so the panel takes about four fifths of it.
    Row(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .weight(0.18f)
                .fillMaxHeight()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = HideCatalogAction(catalogVisible))
        )
        // Insets are applied after the background, so the panel colour runs under the system bars
        // while its contents stay clear of them.
        Column(
            modifier = Modifier
                .weight(0.82f)
                .fillMaxHeight()
                .background(SurfacePrimary)
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            Row(modifier = Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives the title all remaining width, pushing both buttons to the end.
                Text("章节目录", modifier = Modifier.weight(1f), color = TextPrimary, fontSize = 16.sp)
                IconButton(onClick = ToggleChapterOrderAction(viewModel)) { readerSortIcon() }
                IconButton(onClick = HideCatalogAction(catalogVisible)) { readerCloseIcon() }
            }
            val chaptersError = state.chaptersError
            // Loading wins over an error; the list shows only when neither is set.
            when {
                state.chaptersLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = VioletBright)
                }
                chaptersError != null -> Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(chaptersError, color = TextSecondary, fontSize = 13.sp)
                    // Retry gets data besides the view model, the same data whose comicId the
                    // toolbar's list button loads chapters for.
                    TextButton(onClick = ReloadChaptersAction(viewModel, data)) { Text("重试", color = VioletBright) }
                }
                else -> {
                    // A null chapters result becomes an empty list, so no rows are drawn.
                    val chapters = state.chapters?.chapters.orEmpty()
                    // With chapters [1, 2, 3] and descending on, row 0 is chapter 3; asReversed is
                    // a view, so nothing is copied.
                    val items = if (state.chaptersDescending) chapters.asReversed() else chapters
                    LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)) {
                        // The key and content type functions receive the displayed list, so index
                        // i maps to the chapter that row shows; data.chapterId goes to each row to
                        // compare against.
                        items(
                            count = items.size,
                            key = ItemKeyFunction(ChapterCatalogKey, items),
                            contentType = ItemTypeFunction(items)
                        ) { index ->
                            ChapterCatalogItem(index, items, data.chapterId, onSelect)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One catalog entry; the chapter being read is highlighted.
 */
@Composable
internal fun ChapterCatalogRow(item: ChapterItem, isSelected: Boolean, onClick: () -> Unit) {
    // Outer 3dp padding spaces rows apart, the clip rounds the background and ripple, and
    // clickable sits before the inner padding, so the whole tinted area takes the tap.
    Text(
        item.title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) VioletPrimary.copy(alpha = 0.24f) else SurfaceSecondary.copy(alpha = 0.6f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = if (isSelected) VioletBright else TextPrimary,
        fontSize = 14.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
