package com.ixvirio.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Background gradient stops, darkest first; the gradient ends in 0xFF100B29. */
val DeepSpace = Color(0xFF080615)
val Midnight = Color(0xFF120C2E)

/** Card and field surfaces drawn over the background. */
val SurfacePrimary = Color(0xFF1C1640)
val SurfaceSecondary = Color(0xFF2A2256)

val TextPrimary = Color(0xFFF4F1FF)
val TextSecondary = Color(0xFFC3BCE6)
val TextMuted = Color(0xFF8A82B3)

val VioletPrimary = Color(0xFF7C4DFF)
val VioletBright = Color(0xFFB39DFF)
val SkyBlue = Color(0xFF4FC3F7)
val RankGold = Color(0xFFFFC857)
val FavoritePink = Color(0xFFFF6FAE)
val ErrorRed = Color(0xFFFF6B6B)

/** Primary buttons and highlighted banners. */
val VioletGradient = Brush.horizontalGradient(listOf(VioletPrimary, SkyBlue))
