/*
 * Turns each drag on a scrollbar track into a jump of the list. It converts the pointer's y
 * position into a 0..1 fraction and has scrollToFraction apply it.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollbarDragHandler(
    private val pointerScope: PointerInputScope,
    private val itemCount: Int,
    private val density: Density,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset
    ) {
        change.consume()
        val trackHeightPx = pointerScope.size.height.toFloat()
        // Gives the thumb a 1/itemCount share of the track, at least 38dp and never taller than
        // the track itself.
        val thumbHeightPx = (trackHeightPx / itemCount)
            .coerceAtLeast(with(density) { 38.dp.toPx() })
            .coerceAtMost(trackHeightPx)
        // Map the pointer position (thumb centre) onto the track range that the thumb can travel.
        val usableRange = (trackHeightPx - thumbHeightPx).coerceAtLeast(1f)
        // With a 1000px track and a 100px thumb, y=550 gives (550-50)/900, about 0.56, clamped to
        // the 0..1 range.
        val rawFraction = ((change.position.y - thumbHeightPx / 2f) / usableRange)
            .coerceIn(0f, 1f)

        // Scrolling suspends, so it is launched in the given scope rather than run inside this
        // plain callback.
        coroutineScope.launch {
            scrollToFraction(listState, rawFraction, itemCount)
        }
    }
}
