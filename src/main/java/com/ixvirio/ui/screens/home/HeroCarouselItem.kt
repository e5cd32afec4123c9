/*
 * Renders the home screen's hero carousel as one lazy-list item, taking its entries from
 * HomeData's carousel and passing clicks on to the comic callback by id.
 */
package com.ixvirio.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.data.model.HomeData

private class HeroCarouselItem(
    private val data: HomeData,
    private val onComicClick: (Long) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The 16.dp horizontal padding insets the carousel from the screen edges, and the scope
        // parameter is not used.
        HeroCarousel(data.carousel, onComicClick, Modifier.padding(horizontal = 16.dp))
    }
}
