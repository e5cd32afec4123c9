/*
 * Builds hot-rail keys from position and id; for example, index 2 with id 57 gives "hot-2-57".
 */
package com.ixvirio.ui.screens.home

private object HotRailKey : (Int, com.ixvirio.data.model.TodayHotItem) -> Any {
    override fun invoke(index: Int, item: com.ixvirio.data.model.TodayHotItem): Any {
        return "hot-$index-${item.id}"
    }
}
