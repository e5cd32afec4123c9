/*
 * Renders one cell of the favorites grid from the item at a given index. The grid calls invoke
 * with that index, and the item is cast to FavoriteComicEntity. A composable lambda is then built
 * and run with the grid's composer. Both the poster's click and the delete button report the
 * item's comicId to their own callbacks.
 */
package com.ixvirio.ui.screens.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixvirio.data.local.FavoriteComicEntity
import com.ixvirio.ui.components.PosterCard

/** Grid cell of a favorite comic: its poster with a delete button in the top start corner. */
class FavoriteItemsContent(
    private val items: List<Any?>,
    private val onComicClick: Function1<Long, Unit>,
    private val onDelete: Function1<Long, Unit>
) : Function4<LazyGridItemScope?, Int, Composer, Int, Unit> {
    @Suppress("ParameterName")
    override fun invoke(scope: LazyGridItemScope?, index: Int, composer: Composer, changed: Int) {
        // The index must lie within items, and that entry must be a FavoriteComicEntity, or the
        // cast throws.
        val item: FavoriteComicEntity = items[index] as FavoriteComicEntity
        // A composable lambda compiles to (Composer, Int) -> Unit, so the cell runs with the caller's composer.
        val content: @Composable () -> Unit = {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
        // The click handler is remembered with onComicClick and item as keys. It is rebuilt only
        // when one of them changes.
        PosterCard(
          title = item.title,
          cover = item.cover,
          onClick = remember(onComicClick, item) {
              { onComicClick(item.comicId) }
          },
          modifier = Modifier.fillMaxWidth(),
          latestChapter = item.latestChapter
        )
        // The button comes after the poster in the Box, so it is drawn on top of it, in the
        // top-start corner.
        IconButton(
          onClick = remember(onDelete, item) {
              { onDelete(item.comicId) }
          },
          modifier = Modifier.align(Alignment.TopStart).padding(3.dp)
            .background(Color(0x88000000), RoundedCornerShape(50))
        ) {
            Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
        }
        }
        }
        @Suppress("UNCHECKED_CAST")
        val cell = content as (Composer, Int) -> Unit
        // It passes 0 for the change flags, not the caller's changed value.
        cell(composer, 0)
    }
}
