package com.ixvirio.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content for a retry button's row: the refresh icon, a 7dp gap, then the reload label.
 */
val ErrorRetryAction: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Refresh, null)
    Spacer(Modifier.width(7.dp))
    Text("重新加载")
}
