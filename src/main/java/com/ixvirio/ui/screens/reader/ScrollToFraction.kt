/*
 * Reverses ScrollFraction by jumping to the nearest item, e.g. 0.5 over 51 items rounds to item
 * 25.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.roundToInt

internal suspend fun scrollToFraction(
    listState: LazyListState,
    fraction: Float,
    itemCount: Int
) {
    val targetItem = (fraction * (itemCount - 1)).roundToInt()
    listState.scrollToItem(targetItem)
}
