/*
 * Turns a list index into a lazy-list key by passing the index and the item at that index to the
 * supplied key function.
 */
package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.RecentUpdateItem

private class HomeContentKeys(
    private val key: (Int, RecentUpdateItem) -> Any,
    private val items: List<RecentUpdateItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
