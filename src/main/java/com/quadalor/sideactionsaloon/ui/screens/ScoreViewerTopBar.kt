/*
 * Top-bar pieces for the live score viewer. The title stacks the course name over the invite code
 * and connection label, falling back to a plain title while the round is null. The navigation icon
 * only forwards taps to the caller's leave callback.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.ui.theme.MutedText

/** Course and invite code of the watched round (a plain title until it arrives), then the connection label. */
@Composable
fun ScoreViewerTitle(round: Round?, label: String) {
    Column {
        // maxLines = 1 keeps a long course name to one line, and a round without a course also
        // gets the plain title.
        Text(round?.course?.name ?: "Live Scores", fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1)
        Text(
            text = if (round != null) "Code ${round.inviteCode} · $label" else label,
            color = MutedText,
            fontSize = 13.sp,
        )
    }
}

@Composable
fun ScoreViewerNavigationIcon(onLeave: () -> Unit) {
    IconButton(onClick = onLeave) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Leave")
    }
}
