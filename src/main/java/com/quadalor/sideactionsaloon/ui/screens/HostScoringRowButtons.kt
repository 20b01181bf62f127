/*
 * Draws a row of two equal-width buttons that move the caller-owned currentHole state between 1
 * and holeCount and finish the round. Each button changes currentHole first and then calls
 * pushScores with the same live, scope, service and state objects, so the push receives the
 * already-updated hole. On the last hole, the forward button becomes a finish action that pushes
 * once more and hands onFinish a completed copy of the round.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen
import kotlinx.coroutines.CoroutineScope

// Hole navigation: previous hole, next hole, or save and finish on the last hole.
@Composable
internal fun HostScoringRowButtons(
    live: Boolean,
    scope: CoroutineScope,
    roundService: FirebaseRoundService,
    holeCount: Int,
    onFinish: (Round) -> Unit,
    currentHole: MutableState<Int>,
    round: MutableState<Round>
) {
    // Each button gets weight 1f, so the two always split the padded width evenly, with 12.dp
    // between them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        OutlinedButton(
            onClick = {
                if (currentHole.value > 1) {
                    // Changing the hole before the push means moving from hole 5 sends pushScores
                    // a currentHole of 4.
                    currentHole.value--
                    pushScores(
                        live,
                        scope,
                        roundService,
                        round,
                        currentHole
                    )
                }
            },
            modifier = Modifier.weight(1f),
            enabled = currentHole.value > 1
        ) { Text("Previous") }

        // With holeCount 18, holes 1 to 17 show Next, and 18 shows Save & Finish. A holeCount of 0
        // or less shows the finish button right away.
        if (currentHole.value < holeCount) {
            Button(
                onClick = {
                    currentHole.value++
                    pushScores(
                        live,
                        scope,
                        roundService,
                        round,
                        currentHole
                    )
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SaloonGold
                )
            ) { Text("Next") }
        } else {
            // onFinish gets a copy with isComplete set to true, while round.value is not
            // reassigned here. currentHole stays unchanged, so the push still uses the last hole.
            Button(
                onClick = {
                    pushScores(
                        live,
                        scope,
                        roundService,
                        round,
                        currentHole
                    )
                    onFinish(round.value.copy(isComplete = true))
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SaloonGreen
                )
            ) { Text("Save & Finish") }
        }
    }
}
