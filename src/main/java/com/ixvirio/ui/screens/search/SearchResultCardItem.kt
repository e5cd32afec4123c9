/*
 * Renders the card at a given grid index as a full-width PosterCard and routes its click back to
 * the supplied callback.
 */
package com.ixvirio.ui.screens.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixvirio.data.model.ComicCard
import com.ixvirio.ui.components.PosterCard

/** Renders one card inside the search-results lazy grid. */
internal class SearchResultCardItem(
    private val items: List<ComicCard>,
    private val onComicClick: (ComicCard) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must lie within the bounds of items, or this lookup throws
        // IndexOutOfBoundsException.
        val card = items[index]
        // The click lambda captures this card, so onComicClick receives the tapped item itself.
        PosterCard(title = card.title, cover = card.cover, onClick = { onComicClick(card) }, modifier = Modifier.fillMaxWidth(), score = card.score, status = card.status)
    }
}
