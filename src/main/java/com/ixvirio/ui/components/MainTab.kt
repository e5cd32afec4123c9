/*
 * Bundles a route string, display label and vector icon for one tab.
 */
package com.ixvirio.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class MainTab(val route: String, val label: String, val icon: ImageVector)
