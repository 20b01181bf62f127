/*
 * Renders the host's scoring screen for one hole: a header with the hole number and par, one card
 * per player, an optional group-game summary, and the host's game controls. The round and current
 * hole are shared MutableState objects handed on to each player row and read here during
 * composition, so any write to them recomposes this content. A game-state change from the controls
 * updates the round here first, then goes to pushGameState with the live flag, scope and round
 * service.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

import kotlinx.coroutines.CoroutineScope

/**
 * The single par value is shown in the header and passed unchanged to every player row; only the
 * hole number is taken from currentHole.
 */
internal class HostScoringContent(
    private val groupGame: GroupGameConfig?,
    private val live: Boolean,
    private val scope: CoroutineScope,
    private val roundService: FirebaseRoundService,
    private val par: Int,
    private val currentHole: MutableState<Int>,
    private val round: MutableState<Round>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The scaffold insets are applied before fillMaxSize, and verticalScroll comes last so the
        // whole column scrolls when the player cards outgrow the screen.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Hole ${currentHole.value}",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    "Par $par",
                    color = SaloonGold,
                    fontSize = 16.sp
                )
            }
            Spacer(Modifier.height(12.dp))
            // The index is the player's position in round.players; it selects that player's score
            // for the current hole and is passed to the row. An empty player list renders no
            // cards.
            round.value.players.forEachIndexed { index, player ->
                val score = round.value.score(currentHole.value, index)
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    PlayerHoleScoreRow(
                        player,
                        index,
                        score,
                        live,
                        scope,
                        roundService,
                        par,
                        round,
                        currentHole
                    )
                }
            }
            // The summary card appears only when a group game is configured.
            groupGame?.let { gameConfig ->
                // Recomputed only when the round changes
                val summary = remember(round.value) {
                    // Each recomputation builds a new game from the config and derives results
                    // from the whole round value.
                    gameConfig.makeGame().results(round.value).summary
                }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    GroupGameSummary(gameConfig, summary)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The callback stores a copy of the round with the new game state before pushing the
            // same state, so the screen shows the change without waiting on pushGameState.
            HostGameControls(
                round.value,
                currentHole.value,
                { gs: GameState ->
                    round.value = round.value.copy(gameState = gs)
                    pushGameState(live, scope, roundService, round, gs)
                }
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}
