/*
 * Draws the recent-update row for a given list index and attaches a click that reports that item's
 * id.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.data.model.RecentUpdateItem

private class HomeContentItemContent(
    private val items: List<RecentUpdateItem>,
    private val onComicClick: (Long) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The index must be within the bounds of items; an index out of range throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // The click lambda captures this row's item, so each row reports its own id and not the id
        // of whichever row was composed last.
        RecentUpdateRow(item, { onComicClick(item.id) }, Modifier.padding(horizontal = 16.dp))
    }
}
