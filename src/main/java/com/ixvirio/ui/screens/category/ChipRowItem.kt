/*
 * Draws the chip row for one category filter inside a lazy grid cell and sends every chip
 * selection to the view model.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvirio.data.model.CategoryFilter

internal class ChipRowItem(
    private val categoryFilter: CategoryFilter,
    private val viewModel: CategoryViewModel,
) {
    /**
     * Whatever value CategoryChipRow reports on selection goes straight to viewModel.select, with
     * no checks here.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) = CategoryChipRow(categoryFilter) { viewModel.select(it) }

}
