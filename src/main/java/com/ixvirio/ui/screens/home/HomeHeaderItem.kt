/*
 * Shows the home header as a lazy-list item and passes the refreshing flag and the refresh and
 * settings callbacks through unchanged.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.runtime.Composable

private class HomeHeaderItem(
    private val refreshing: Boolean,
    private val onRefresh: () -> Unit,
    private val onSettingsClick: () -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        HomeHeader(refreshing, onRefresh, onSettingsClick)
    }
}
