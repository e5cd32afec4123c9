/*
 * Draws a bold "Top 3" heading in the bright violet theme colour as a lazy list item, padded 18dp
 * horizontally to line up with the title.
 */
package com.ixvirio.ui.screens.rank

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvirio.ui.theme.VioletBright

@Composable
fun LazyItemScope.Top3Label() {
    Text("Top 3", modifier = Modifier.padding(horizontal = 18.dp), color = VioletBright, fontSize = 22.sp, fontWeight = FontWeight.Black)
}
