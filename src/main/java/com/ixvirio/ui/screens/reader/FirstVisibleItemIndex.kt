/*
 * Reads the list's first visible index on every call, so each caller gets the current scroll
 * position.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.lazy.LazyListState

internal class FirstVisibleItemIndex(
    private val listState: LazyListState
) : () -> Int {
    override fun invoke(): Int {
        return listState.firstVisibleItemIndex
    }
}
