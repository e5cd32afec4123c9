/*
 * Keeps the unlock dialog title as one shared lambda, drawn in TextPrimary.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixvirio.ui.theme.TextPrimary

internal val rewardAdUnlockTitle: @Composable () -> Unit =
    { Text("阅读解锁", color = TextPrimary) }
