package com.ixvirio.ui.screens.reader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ixvirio.ads.RewardAdState
import com.ixvirio.ui.theme.ErrorRed
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright

/**
 * The reading gate. Only the button (which plays a ready ad or loads one, and so retries after an
 * error) or the state leaving the gate clears it. An outside tap does nothing; back calls onExit,
 * which leaves the reader rather than opening it.
 */
@Composable
fun RewardAdUnlockDialog(
    state: RewardAdState,
    onConfirm: () -> Unit,
    onExit: () -> Unit
) {
    val busy = state.loading || state.playing
    AlertDialog(
        onDismissRequest = onExit,
        properties = DialogProperties(dismissOnClickOutside = false),
        containerColor = SurfacePrimary,
        title = rewardAdUnlockTitle,
        text = {
            Column {
                Text(state.message, color = TextSecondary, style = MaterialTheme.typography.bodyLarge)
                state.progressText?.let { Text(it, color = VioletBright, style = MaterialTheme.typography.bodyMedium) }
                state.error?.let { Text(it, color = ErrorRed, style = MaterialTheme.typography.bodyMedium) }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !busy) {
                if (busy) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = VioletBright)
                } else {
                    Text(state.buttonText, color = VioletBright)
                }
            }
        },
        dismissButton = null,
    )
}
