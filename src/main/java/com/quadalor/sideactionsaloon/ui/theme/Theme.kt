/*
 * Defines the app's named colors and maps them onto a dark Material3 scheme, which the theme
 * wrapper applies to everything composed inside it.
 */
package com.quadalor.sideactionsaloon.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Public top-level values, so screens can use a color directly, as the score viewer does with
 * MutedText and the splash with SaloonGold.
 */
val SaloonGold = Color(0xFFD4A937)
val SaloonGreen = Color(0xFF3FA34D)
val SaloonRed = Color(0xFFD9534F)
val SaloonButtonBrown = Color(0xFF5C3A1E)
val SaloonBlack = Color(0xFF0B0B0B)
val SaloonCard = Color(0xFF1E1A16)
val MutedText = Color(0xFF9A9A9A)
val LeaderboardGold = Color(0xFFFFC94A)

/**
 * Background and surface share the same black, so only surfaceVariant sets cards apart from the
 * page.
 */
private val SaloonColors = darkColorScheme(
    primary = SaloonGold,
    onPrimary = SaloonBlack,
    secondary = SaloonGreen,
    onSecondary = Color.White,
    error = SaloonRed,
    background = SaloonBlack,
    onBackground = Color.White,
    surface = SaloonBlack,
    onSurface = Color.White,
    surfaceVariant = SaloonCard,
    onSurfaceVariant = MutedText,
)

/** The app's dark Material3 theme: black and gold, as the Welcome screen draws itself. */
@Composable
fun SideActionSaloonTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SaloonColors, content = content)
}
