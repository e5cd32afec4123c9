/*
 * Stores the chapters screen's icons as composable lambdas that callers drop into icon slots.
 */
package com.ixvirio.ui.screens.chapters

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.VioletBright

/**
 * Auto-mirrored back arrow, so it flips in right-to-left layouts; tinted TextPrimary.
 */
val chaptersBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = TextPrimary) }
/**
 * Tinted VioletBright, which sets it apart from the back icon.
 */
val chaptersSortIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.Sort, contentDescription = "切换排序", tint = VioletBright) }
