/*
 * Draws a lazy-list row with two equal buttons: one runs onStartReading and the other runs
 * onOpenChapters. The openingChapter flag only affects the primary button: it disables it and is
 * passed to ButtonLabel, which picks the label content. Because invoke is an extension on
 * LazyItemScope, it is called from inside a lazy list item as with(ActionRow(...)) { invoke() },
 * the same way this row calls ButtonLabel.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvirio.ui.theme.VioletPrimary

private class ActionRow(
    private val openingChapter: Boolean,
    private val onStartReading: () -> Unit,
    private val onOpenChapters: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Disabled while openingChapter is true, so another tap cannot fire onStartReading
            // until the flag turns false.
            Button(
                onStartReading,
                Modifier.weight(1f).height(50.dp),
                enabled = !openingChapter,
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(containerColor = VioletPrimary),
                content = { with(ButtonLabel(openingChapter)) { invoke() } }
            )
            // Same weight, height and shape as the primary button, so only the outlined style
            // differs.
            OutlinedButton(onOpenChapters, Modifier.weight(1f).height(50.dp), shape = RoundedCornerShape(15.dp)) {
                Icon(Icons.Rounded.MenuBook, null)
                Spacer(Modifier.width(6.dp))
                Text("目录", fontWeight = FontWeight.Bold)
            }
        }
    }
}
