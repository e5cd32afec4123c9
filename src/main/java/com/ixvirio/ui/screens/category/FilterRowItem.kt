/*
 * Lays out the other category filters as a horizontally scrolling row of fixed-width summary chips
 * inside one grid cell. Tapping a chip writes that filter into the sheetFilter state, which the
 * caller passes in, so any code holding the same state sees the tapped filter.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.data.model.CategoryFilter

internal class FilterRowItem(
    private val otherFilters: List<CategoryFilter>,
    private val sheetFilter: MutableState<CategoryFilter?>,
) {
    /**
     * With chips fixed at 150 dp and 8 dp gaps, three filters need 466 dp, so the row scrolls on
     * narrower screens.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) = LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying by filter.key keeps each chip's identity when the list changes, and duplicate
        // keys make LazyRow throw.
        items(
            items = otherFilters,
            key = { it.key },
        ) { filter ->
            FilterSummaryChip(
                filter = filter,
                modifier = Modifier.width(150.dp),
                onClick = { sheetFilter.value = filter },
            )
        }
    }

}
