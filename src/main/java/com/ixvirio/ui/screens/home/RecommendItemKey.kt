package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.TodayRecommendItem

/**
 * Builds a key from both position and id, so repeated ids stay distinct; index 2 with id 15 gives
 * "recommend-2-15".
 */
internal object RecommendItemKey : (Int, TodayRecommendItem) -> Any {
    override fun invoke(index: Int, item: TodayRecommendItem): Any = "recommend-$index-${item.id}"
}
