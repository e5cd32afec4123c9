/*
 * Renders a tappable search bar as a grid item and passes its click, unchanged, to the callback
 * supplied by the caller.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvirio.ui.components.SearchBarButton

internal class SearchBarItem(private val onSearchClick: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) = SearchBarButton(text = "搜索漫画、作者、标签", onClick = onSearchClick)

}
