/*
 * Renders one history row per lazy-list index, binding that entry to its own read and delete
 * callbacks.
 */
package com.ixvirio.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixvirio.data.local.ReadingHistoryEntity

class HistoryItemContent(
    private val items: List<ReadingHistoryEntity>,
    private val onReadChapter: (ReadingHistoryEntity) -> Unit,
    private val onDelete: (ReadingHistoryEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val item = items[index]
        // Keying remember on both the callback and the item keeps the same lambda across
        // recompositions until either changes, so HistoryRow receives a stable argument.
        val onReadCurrentChapter = remember(onReadChapter, item) { { onReadChapter(item) } }
        val onDeleteCurrentHistory = remember(onDelete, item) { { onDelete(item) } }
        HistoryRow(
            item,
            onReadCurrentChapter,
            onDeleteCurrentHistory,
        )
    }
}
