package com.ixvirio

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import androidx.compose.ui.test.SemanticsNodeInteraction
import java.io.File
import kotlin.math.roundToInt
import org.robolectric.Shadows.shadowOf

/**
 * captureToImage() for Robolectric. Compose ui-test 1.7.x's captureToImage() first posts a
 * forceRedraw() to the main looper and then sleeps on that same (paused) main thread waiting for it,
 * so under Robolectric it always ends in ComposeTimeoutException (robolectric issue #8071).
 * This does the rest of what it does: PixelCopy of the window (Robolectric's ShadowPixelCopy draws
 * the window with native graphics), cropped to the node's bounds.
 */
fun SemanticsNodeInteraction.captureRoboImage(window: Window): Bitmap {
    val bounds = fetchSemanticsNode().boundsInWindow
    val decor = window.decorView
    val full = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    var result = -1
    PixelCopy.request(window, full, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    val left = bounds.left.roundToInt().coerceIn(0, full.width - 1)
    val top = bounds.top.roundToInt().coerceIn(0, full.height - 1)
    val width = bounds.width.roundToInt().coerceIn(1, full.width - left)
    val height = bounds.height.roundToInt().coerceIn(1, full.height - top)
    return Bitmap.createBitmap(full, left, top, width, height)
}

fun Bitmap.savePng(path: String): File {
    val out = File(path).apply { parentFile?.mkdirs() }
    out.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}
