/*
 * Maps the palette from Color.kt onto a Material 3 dark color scheme and hands it to content
 * through MaterialTheme.
 */
package com.ixvirio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * darkColorScheme fills any role not named here, such as onSecondary or onError, with its own dark
 * defaults.
 */
private val IxviRioColors = darkColorScheme(
    primary = VioletPrimary,
    onPrimary = TextPrimary,
    secondary = VioletBright,
    tertiary = SkyBlue,
    background = DeepSpace,
    onBackground = TextPrimary,
    surface = SurfacePrimary,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceSecondary,
    onSurfaceVariant = TextSecondary,
    outline = TextMuted,
    error = ErrorRed
)

/** The app's dark Material 3 theme; screens draw their own background gradient over it. */
@Composable
fun IxviRioTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = IxviRioColors, content = content)
}
