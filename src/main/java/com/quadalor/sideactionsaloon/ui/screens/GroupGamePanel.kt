/*
 * Shows a group-format game while a round is scored: a summary card, then one row per player with
 * this hole's result and a running total, all read from results that the config's game computes
 * for the round.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.ui.theme.MutedText
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen
import com.quadalor.sideactionsaloon.ui.theme.SaloonRed

/**
 * The group format's standing while scoring: its summary, then each player's result on this hole
 * and running total. The group formats keep no per-hole state of their own, so nothing here calls
 * onGameStateChange.
 */
@Composable
fun GroupGamePanel(
    config: GroupGameConfig,
    round: Round,
    currentHole: Int,
    onGameStateChange: (GameState) -> Unit,
) {
    // Keyed on config and round, so moving to another hole reuses the computed results, while a
    // different round value triggers a fresh makeGame().results(round).
    val results = remember(config, round) { config.makeGame().results(round) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column {
            GroupGameSummary(config, results.summary)
            // Rows pair round.players[i] with entry i of every results list.
            round.players.forEachIndexed { i, player ->
                val holeResult = results.playerHoles.getOrNull(i)?.getOrNull(currentHole - 1)
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp)) {
                    Text(player.name, modifier = Modifier.weight(1f), fontSize = 14.sp)
                    // Green for a positive result, red for a negative one, and muted when neither
                    // applies or there is no result.
                    Text(
                        holeResult?.display ?: "-",
                        color = when {
                            holeResult?.isPositive == true -> SaloonGreen
                            holeResult?.isNegative == true -> SaloonRed
                            else -> MutedText
                        },
                        fontSize = 14.sp,
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                    // A player without a total shows an em dash.
                    Text(results.totals.getOrElse(i) { "—" }, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/** The group format's name, buy-in and one-line standing. */
@Composable
fun GroupGameSummary(config: GroupGameConfig, summary: String) {
    Column(Modifier.padding(14.dp)) {
        Text(
            "${config.type.chipEmoji} ${config.type.rawValue}",
            color = SaloonGold,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // The buy-in line appears only for a positive buyIn and prints money's text with its first
        // character dropped.
        if (config.buyIn > 0) Text("Buy-in ${money(config.buyIn).drop(1)}", color = MutedText, fontSize = 12.sp)
        Text(summary, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
    }
}
