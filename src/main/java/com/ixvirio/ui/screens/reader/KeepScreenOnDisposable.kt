/*
 * Effect cleanup that clears the keep-screen-on window flag on dispose; with a null window it does
 * nothing.
 */
package com.ixvirio.ui.screens.reader

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
