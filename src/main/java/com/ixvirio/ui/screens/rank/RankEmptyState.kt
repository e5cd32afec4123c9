/*
 * Renders the shared EmptyState component inside a lazy list item, with a title and a hint line.
 */
package com.ixvirio.ui.screens.rank

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixvirio.ui.components.EmptyState

@Composable
fun LazyItemScope.RankEmptyState() {
    EmptyState("榜单暂时为空", "稍后刷新再看看")
}
