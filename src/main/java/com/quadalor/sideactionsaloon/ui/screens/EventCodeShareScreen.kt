/*
 * Builds the hand-off screen shown once a multi-foursome event exists: the event's code in large
 * type, joining instructions, one card per foursome, and two actions. Data only flows in from the
 * MultiFoursomeRound; nothing here changes it. The share button passes InviteCopy.eventMessage of
 * the code to shareText. The text button only calls the caller's onDone. FoursomeRow is a private
 * helper that renders each group's card from its Foursome alone.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.models.Foursome
import com.quadalor.sideactionsaloon.models.InviteCopy
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.ui.shareText
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/**
 * Shows the event code to hand off to every captain, plus a per-group roster confirmation.
 */
@Composable
fun EventCodeShareScreen(
    event: MultiFoursomeRound,
    onDone: () -> Unit,
) {
    // Read here, during composition, because a CompositionLocal cannot be read from inside the
    // onClick lambda that later needs the context.
    val context = LocalContext.current

    // verticalScroll keeps the roster and both buttons reachable when there are more foursomes
    // than fit on screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(16.dp))

        Text(
            "EVENT CODE",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            fontSize = 12.sp,
            letterSpacing = 2.sp,
        )
        // Monospace with 8.sp letter spacing gives every character of the code the same width and
        // a clear gap.
        Text(
            event.eventCode,
            color = SaloonGold,
            fontSize = 52.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 8.sp,
        )

        Spacer(Modifier.height(12.dp))
        Text(
            "Share this code with each foursome's captain. They'll tap Join an Event on Android " +
                "(Join a Game on iPhone), pick their foursome, and start scoring — every group rolls " +
                "up into one live leaderboard.",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.height(20.dp))

        // Cards follow the order of event.foursomes, and the index is passed so each card can show
        // a 1-based label.
        event.foursomes.forEachIndexed { index, foursome ->
            FoursomeRow(index, foursome)
        }

        Spacer(Modifier.height(20.dp))

        // Opens the share flow with the message built from the event code and the title "Share
        // Event Code"; the screen stays open afterwards.
        Button(
            onClick = { shareText(context, InviteCopy.eventMessage(event.eventCode), "Share Event Code") },
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            Text("Share Event Code", fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.height(8.dp))
        // Leaves without sharing; leaving is entirely up to the caller's onDone.
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) {
            Text("I'll share it later — Done", color = SaloonGold)
        }
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun FoursomeRow(index: Int, foursome: Foursome) {
    // Takes the first player whose id equals captainPlayerId. If no player matches, or the list is
    // empty, the card shows "—", so a roster without a listed captain still renders.
    val captainName = foursome.players.find { it.id == foursome.captainPlayerId }?.name ?: "—"
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Turns the 0-based index into a label: index 0 shows "Foursome 1", index 3 shows
                // "Foursome 4".
                Text("Foursome ${index + 1}", color = SaloonGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes the leftover width, which pushes the captain's name to
                // the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    "★ $captainName",
                    color = SaloonGold.copy(alpha = 0.9f),
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(4.dp))
            // Names appear in roster order, separated by ", "; an empty roster gives an empty
            // line.
            Text(
                foursome.players.joinToString(", ") { it.name },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
            )
        }
    }
}
