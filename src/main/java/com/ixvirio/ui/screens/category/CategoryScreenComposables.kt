/*
 * Defines two composable lambdas as LazyGridItemScope extensions, so a lazy grid can pass them
 * directly as item content: a themed heading and an empty-state message.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvirio.ui.components.EmptyState
import com.ixvirio.ui.theme.TextPrimary

internal val categoryHeader: @Composable LazyGridItemScope.() -> Unit = { Text("分类筛选", style = MaterialTheme.typography.headlineLarge, color = TextPrimary) }
internal val noResultsState: @Composable LazyGridItemScope.() -> Unit = { EmptyState(title = "没有找到漫画", subtitle = "更换筛选条件后再试") }
