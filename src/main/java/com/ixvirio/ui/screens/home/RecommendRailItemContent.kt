/*
 * Draws one recommended entry in a lazy row. It looks up the item by index and shows it as a
 * PosterCard 142dp wide, 10dp wider than the hot-list cards. A click reports the item's id to
 * onComicClick.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvirio.data.model.TodayRecommendItem
import com.ixvirio.ui.components.PosterCard

class RecommendRailItemContent(
    private val items: List<TodayRecommendItem>,
    private val onComicClick: (Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        PosterCard(title = item.title, cover = item.cover, rank = item.rank, tags = item.tags, modifier = Modifier.width(142.dp), onClick = { onComicClick(item.id) })
    }
}
