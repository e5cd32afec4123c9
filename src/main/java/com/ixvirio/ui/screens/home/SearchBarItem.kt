/*
 * Shows a search button as a lazy-list item that calls onSearchClick when tapped, with a fixed
 * label and 16.dp horizontal padding.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.ui.components.SearchBarButton

private class SearchBarItem(
    private val onSearchClick: () -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The label is literal text passed straight to SearchBarButton, so changing it means
        // editing this call.
        SearchBarButton("搜索漫画、作者、标签", onSearchClick, Modifier.padding(horizontal = 16.dp))
    }
}
