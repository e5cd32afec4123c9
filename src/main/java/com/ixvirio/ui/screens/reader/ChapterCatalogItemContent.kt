/*
 * Renders one catalog row for the item at the given index and marks it selected when its chapter
 * id equals the current one.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixvirio.data.model.ChapterItem

@Composable
internal fun LazyItemScope.ChapterCatalogItem(
    index: Int,
    items: List<ChapterItem>,
    currentChapterId: Long,
    onChapterClick: (Long) -> Unit
) {
    val item = items[index]
    val isSelected = item.chapterId == currentChapterId
    // Keyed on both the callback and the item, so the click action is rebuilt only when one of
    // them changes.
    val onClick = remember(onChapterClick, item) {
        ChapterClickAction(onChapterClick, item)
    }

    ChapterCatalogRow(
        item = item,
        isSelected = isSelected,
        onClick = onClick
    )
}
