/*
 * Defines top-level composable lambdas for the reader: a Coil success slot and three icons. As
 * vals they are created once, so every caller passes the same instance.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.VioletBright

/**
 * Ignores the success state and simply draws the loaded painter through
 * SubcomposeAsyncImageContent.
 */
internal val readerImageSuccessContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit =
    { SubcomposeAsyncImageContent() }

/**
 * AutoMirrored, so the arrow flips in right-to-left layouts; tinted white.
 */
internal val readerBackIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = Color.White) }

/**
 * Also AutoMirrored, tinted VioletBright.
 */
internal val readerSortIcon: @Composable () -> Unit =
    { Icon(Icons.AutoMirrored.Rounded.Sort, "切换正序倒序", tint = VioletBright) }

/**
 * Close icon does not mirror, tinted TextMuted.
 */
internal val readerCloseIcon: @Composable () -> Unit =
    { Icon(Icons.Rounded.Close, "关闭", tint = TextMuted) }
