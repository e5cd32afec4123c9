/*
 * Draws the rank screen's headline as a lazy list item, using the theme's headlineLarge style and
 * primary text colour.
 */
package com.ixvirio.ui.screens.rank

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.ui.theme.TextPrimary

@Composable
fun LazyItemScope.RankTitle() {
    Text(
        "排行榜",
        modifier = Modifier.statusBarsPadding().padding(horizontal = 18.dp, vertical = 14.dp),
        color = TextPrimary,
        style = MaterialTheme.typography.headlineLarge,
    )
}
