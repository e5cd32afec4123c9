/*
 * Binds one today-hot entry to the click callback, so calling it reports that entry's id.
 */
package com.ixvirio.ui.screens.home

private class HotRailItemClick(
    private val onComicClick: (Long) -> Unit,
    private val item: com.ixvirio.data.model.TodayHotItem,
) : () -> Unit {
    override fun invoke() {
        onComicClick(item.id)
    }
}
