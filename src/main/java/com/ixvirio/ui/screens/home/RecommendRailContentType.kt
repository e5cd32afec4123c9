/*
 * Gives a null content type for every index of the recommend list; an out-of-range index throws
 * first.
 */
package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.TodayRecommendItem

class RecommendRailContentType(
    private val items: List<TodayRecommendItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
