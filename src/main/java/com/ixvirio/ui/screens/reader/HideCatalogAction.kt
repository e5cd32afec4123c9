/*
 * Callback that closes the chapter catalog by clearing its shared visibility flag.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.runtime.MutableState

internal class HideCatalogAction(
    private val catalogVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        catalogVisible.value = false
    }
}
