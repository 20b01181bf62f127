/*
 * Shows the centered text label for one live sharing choice, with its wording taken from
 * LiveSharingCopy.label.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.models.LiveSharingCopy

@Composable
internal fun HostSetupChoiceLabel(choice: Boolean) {
    // Capped at two lines; any text beyond that is clipped.
    Text(
        text = LiveSharingCopy.label(choice),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        maxLines = 2,
    )
}
