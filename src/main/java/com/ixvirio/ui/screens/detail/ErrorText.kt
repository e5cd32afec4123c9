package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvirio.ui.theme.ErrorRed

/**
 * Shows the error string unchanged in ErrorRed, with the same 18dp indent as DescriptionText.
 */
private class ErrorText(private val error: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(error, Modifier.padding(horizontal = 18.dp), color = ErrorRed, style = MaterialTheme.typography.bodySmall)
    }
}
