/*
 * Picks the content of the start-reading button from one flag: while a chapter is opening it shows
 * a small white spinner and "正在打开" (opening), and otherwise a play icon and "开始阅读" (start
 * reading). The invoke extension needs a RowScope receiver, which Button's content lambda
 * supplies.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ButtonLabel(private val openingChapter: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        if (openingChapter) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
            // Both branches use the same 6dp gap before the bold text.
            Spacer(Modifier.width(6.dp))
            Text("正在打开", fontWeight = FontWeight.Bold)
        } else {
            Icon(Icons.Rounded.PlayArrow, null)
            Spacer(Modifier.width(6.dp))
            Text("开始阅读", fontWeight = FontWeight.Bold)
        }
    }
}
