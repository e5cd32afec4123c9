/*
 * Compares version strings, decides whether an update target can be opened, and draws the startup
 * dialogs from AppConfigUiState. AppConfigDialogs shows at most one dialog, and the update dialog
 * takes priority over the home notice. While launchingUpdate is set, the update dialog swaps its
 * button for a waiting message. None of the dialogs closes on back press or on a tap outside, so
 * each one stays until the caller changes the state, for example from onUpdateClick or
 * onHomeButtonClick.
 */
package com.ixvirio.ui.startup

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import kotlin.math.max

/**
 * Returns a negative number, zero or a positive number as local is older than, equal to or newer
 * than remote. Missing trailing parts count as 0, so "v1.2" against "1.2.0" compares [1,2] with
 * [1,2,0] and returns 0.
 */
fun compareVersions(local: String, remote: String): Int {
    val localParts = versionParts(local)
    val remoteParts = versionParts(remote)
    val count = max(localParts.size, remoteParts.size)
    for (index in 0 until count) {
        val compare = (localParts.getOrNull(index) ?: 0).compareTo(remoteParts.getOrNull(index) ?: 0)
        if (compare != 0) return compare
    }
    return 0
}

fun canOpenUpdateTarget(installedPackageAvailable: Boolean, link: String): Boolean {
    return installedPackageAvailable ||
        link.trim().let { value ->
            value.startsWith("http://", ignoreCase = true) ||
                value.startsWith("https://", ignoreCase = true)
        }
}

/**
 * Splits on runs of non-digits and drops the empty pieces, so "v1.10-beta3" gives [1,10,3]; a
 * digit run too large for Int is dropped as well.
 */
private fun versionParts(version: String): List<Int> {
    return version.trim()
        .removePrefix("v")
        .split(Regex("[^0-9]+"))
        .mapNotNull { it.toIntOrNull() }
}

@Composable
fun AppConfigDialogs(
    state: AppConfigUiState,
    onUpdateClick: () -> Unit,
    onHomeButtonClick: () -> Unit,
) {
    if (state.updateVisible) {
        if (state.launchingUpdate) {
            AlertDialog(
                onDismissRequest = {},
                properties = nonDismissibleDialogProperties(),
                containerColor = SurfacePrimary,
                title = { Text("正在打开更新", color = TextPrimary) },
                text = { Text("请稍候", color = TextSecondary, style = MaterialTheme.typography.bodyLarge) },
                confirmButton = {},
                dismissButton = null,
            )
        } else {
            AlertDialog(
                onDismissRequest = {},
                properties = nonDismissibleDialogProperties(),
                containerColor = SurfacePrimary,
                title = { Text("发现新版本") },
                text = {
                    Text(
                        state.config?.text.orEmpty().ifBlank { "请更新到最新版本" },
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                },
                confirmButton = {
                    TextButton(onClick = onUpdateClick) { Text("立即更新") }
                },
                dismissButton = null,
            )
        }
        // Returning here hides the home dialog whenever updateVisible is true, even if homeVisible
        // is also set.
        return
    }

    if (!state.homeVisible) return
    val config = state.config

    AlertDialog(
        onDismissRequest = {},
        properties = nonDismissibleDialogProperties(),
        containerColor = SurfacePrimary,
        title = { Text(config?.homeTitle.orEmpty().ifBlank { "通知" }, color = TextPrimary) },
        text = { Text(config?.homeText.orEmpty(), color = TextSecondary, style = MaterialTheme.typography.bodyLarge) },
        confirmButton = {
            TextButton(onClick = onHomeButtonClick) {
                Text(config?.homeButton.orEmpty().ifBlank { "好的" }, color = VioletBright)
            }
        },
        dismissButton = null,
    )
}

private fun nonDismissibleDialogProperties(): DialogProperties {
    return DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
}
