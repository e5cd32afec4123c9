/*
 * Maps a list index to a key by passing the index and its todayHot item to the key function.
 */
package com.ixvirio.ui.screens.home

private class HotRailKeys(
    private val key: (Int, com.ixvirio.data.model.TodayHotItem) -> Any,
    private val items: List<com.ixvirio.data.model.TodayHotItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
