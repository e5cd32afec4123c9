/*
 * Renders today's hot comics rail as a lazy-list item from HomeData's todayHot list and passes
 * clicks on by comic id.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.runtime.Composable
import com.ixvirio.data.model.HomeData

private class HotRailItem(
    private val data: HomeData,
    private val onComicClick: (Long) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        HotRail(data.todayHot, onComicClick)
    }
}
