/*
 * Fixed Compose content for the recommend screen, stored as properties of an object so each use
 * gets the same lambda instance rather than a new one. The three item lambdas run in
 * LazyItemScope, so they fit a lazy list's item slots.
 */
package com.ixvirio.ui.screens.recommend

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.components.SectionHeader
import com.ixvirio.ui.theme.TextPrimary

/**
 * Composable lambdas of the recommend screen that capture no state.
 */
internal object RecommendScreenComposables {
    // Back icon of the top bar
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = TextPrimary)
    }

    /**
     * Header of the today's-pick section, padded 16 dp on each side.
     */
    val todayPickHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("今日主推", Modifier.padding(horizontal = 16.dp))
    }

    /**
     * Header of the current-hot section, with the same 16 dp horizontal padding as the
     * today's-pick header.
     */
    val currentHotHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("当前热门", Modifier.padding(horizontal = 16.dp))
    }

    /**
     * Empty-state item saying there are no recommendations for now and suggesting a later refresh.
     */
    val noRecommendations: @Composable LazyItemScope.() -> Unit = {
        EmptyState("暂时没有推荐内容", "稍后刷新再看看")
    }
}
