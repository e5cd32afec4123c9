/*
 * Offset lambda that places the thumb at a fixed vertical pixel offset; density is not consulted.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class ThumbOffset(
    private val thumbOffset: Int
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return IntOffset(0, thumbOffset)
    }
}
