/*
 * Provides two reusable composable lambdas drawing the same rounded delete-outline icon, differing
 * only in accessibility label and tint.
 */
package com.ixvirio.ui.screens.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ixvirio.ui.theme.TextMuted

/**
 * A top-level val hands every caller the same lambda instance rather than a new one per call.
 */
internal val deleteHistoryIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = "删除", tint = TextMuted)
}

/**
 * Tinted white instead of muted, with a distinct label so screen readers can tell the two delete
 * actions apart.
 */
internal val removeFavoriteIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = "删除收藏", tint = Color.White)
}
