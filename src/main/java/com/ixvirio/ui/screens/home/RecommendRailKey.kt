/*
 * Turns a key function that takes an index and an item into one that takes only an index, by
 * looking up the item in the list.
 */
package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.TodayRecommendItem

class RecommendRailKey(
    private val key: (Int, TodayRecommendItem) -> Any,
    private val items: List<TodayRecommendItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
