package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/**
 * Captain star label shown in the foursomes step.
 * Gold filled star for the captain, muted outline star otherwise.
 */
internal class CaptainStarSlot(private val isCaptain: Boolean) {
    /**
     * As a RowScope extension, this can only be called from inside a Row's content.
     */
    @Composable
    fun RowScope.Content() {
        val star = if (isCaptain) "★" else "☆"
        // The muted tint follows the current theme's onSurface colour at 40% opacity.
        val tint = if (isCaptain) SaloonGold else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.40f)
        Text(text = star, color = tint, fontSize = 18.sp)
    }
}
