package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.RecentUpdateItem

/**
 * Returning null puts every row in one content type.
 */
private class HomeContentContentType(
    private val items: List<RecentUpdateItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is used; the lookup only keeps the index checked
        items[index]
        return null
    }
}
