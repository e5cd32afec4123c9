/*
 * Wraps DetailHero so it can be invoked as a lazy list item, passing the detail, back callback and
 * favorite state through unchanged.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixvirio.data.model.DetailData

private class DetailHeroItem(
    private val detail: DetailData,
    private val onBack: () -> Unit,
    private val favorite: Boolean,
    private val onToggleFavorite: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DetailHero(detail, onBack, favorite, onToggleFavorite)
    }
}
