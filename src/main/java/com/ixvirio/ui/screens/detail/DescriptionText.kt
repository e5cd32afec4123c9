/*
 * Renders the detail's description as secondary-colored body text, indented 18dp, inside a lazy
 * list item.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.data.model.DetailData
import com.ixvirio.ui.theme.TextSecondary

private class DescriptionText(private val detail: DetailData) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            detail.description.ifBlank { "暂无简介" },
            Modifier.padding(horizontal = 18.dp),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
