/*
 * Shows the quick-action shortcuts as a lazy-list item and hands the recommend, rank, category,
 * library and downloads callbacks to QuickActions.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.runtime.Composable

private class QuickActionsItem(
    private val onRecommendClick: () -> Unit,
    private val onRankClick: () -> Unit,
    private val onCategoryClick: () -> Unit,
    private val onLibraryClick: () -> Unit,
    private val onDownloadsClick: () -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The arguments are positional, so swapping two of them would wire a shortcut to the wrong
        // callback without any compile error.
        QuickActions(onRecommendClick, onRankClick, onCategoryClick, onLibraryClick, onDownloadsClick)
    }
}
