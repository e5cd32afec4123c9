/*
 * Keys each recent update by index, id and chapter; for example, index 0, id 12 and chapter 5 give
 * "0:12:5".
 */
package com.ixvirio.ui.screens.home

import com.ixvirio.data.model.RecentUpdateItem

private object RecentUpdateKey : (Int, RecentUpdateItem) -> Any {
    override fun invoke(index: Int, item: RecentUpdateItem): Any {
        return "$index:${item.id}:${item.chapter}"
    }
}
