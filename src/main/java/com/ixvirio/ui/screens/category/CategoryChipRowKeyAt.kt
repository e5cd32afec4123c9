/*
 * Maps a list index to the key of the option at that index, for callers that work by position.
 */
package com.ixvirio.ui.screens.category

import com.ixvirio.data.model.FilterOption

private class CategoryChipRowKeyAt(
    private val key: Function1<FilterOption, Any?>,
    private val items: List<FilterOption>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
