/*
 * Keeps small detail-screen pieces as composable lambdas, each typed with the receiver scope of
 * the slot it fills: a button row, a lazy-list item, or an icon slot.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixvirio.ui.components.SectionHeader

/**
 * Needs a RowScope, so it fits a button's content row; the icon has no description, so the label
 * text is what screen readers announce.
 */
val chapterListLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Download, contentDescription = null)
    androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
    Text("章节目录")
}
/**
 * Used as a lazy-list item; it pads itself 16 dp horizontally.
 */
val relatedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        title = "相关推荐",
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
/**
 * Tinted white, unlike the chapters back icon, which uses TextPrimary.
 */
val detailBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = Color.White) }
