/*
 * Lays out the host's end-of-round results from values computed elsewhere. It shows a section for
 * each side game, an optional group-game section computed here from the round, and the settlement
 * lines. Buttons at the end share the poster or finish.
 */
package com.quadalor.sideactionsaloon.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.games.PlayerResult
import com.quadalor.sideactionsaloon.games.Settlement
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.RoundRecord
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import java.util.Locale

/** Results body: each game's winnings, the group game, who pays whom, the poster share and Done. */
@Composable
internal fun HostResultsContent(
    padding: PaddingValues,
    round: Round,
    gameResults: List<Pair<String, List<PlayerResult>>>,
    config: GroupGameConfig?,
    settlements: List<Settlement>,
    context: Context,
    record: RoundRecord,
    onDone: () -> Unit,
) {
    Column(
        Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
    ) {
        Spacer(Modifier.height(12.dp))
        // Sections appear in gameResults order, each titled with the game name in capitals and
        // listing each player's details and winnings.
        gameResults.forEach { (name, results) ->
            SectionHeader(name.uppercase())
            results.forEach { ResultRow(it.player.name, it.details, it.winnings) }
            Spacer(Modifier.height(12.dp))
        }

        // Skipped entirely when there is no group config; otherwise the results are remembered per
        // config and round, so recomposition doesn't recompute them.
        config?.let { groupConfig ->
            val groupResults = remember(groupConfig, round) { groupConfig.makeGame().results(round) }
            SectionHeader("GROUP GAME")
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surface) {
                GroupGameSummary(groupConfig, groupResults.summary)
            }
            // Rows pair round.players[i] with entry i of totals and payouts; a missing entry shows
            // an empty detail and 0.0 winnings.
            round.players.forEachIndexed { i, player ->
                ResultRow(player.name, groupResults.totals.getOrElse(i) { "" }, groupResults.payouts.getOrElse(i) { 0.0 })
            }
            Spacer(Modifier.height(12.dp))
        }

        SectionHeader("SETTLEMENTS")
        // With no settlements only this line appears, and the loop below draws nothing.
        if (settlements.isEmpty()) {
            Text("Nobody owes anybody.", fontSize = 14.sp)
        }
        // Amounts use Locale.US with two decimals, so 12.5 prints as $12.50 whatever the device
        // locale.
        settlements.forEach { s ->
            Text(
                "${s.from.name} pays ${s.to.name} $${"%.2f".format(Locale.US, s.amount)} · ${s.gameName}",
                fontSize = 14.sp,
                modifier = Modifier.padding(vertical = 3.dp),
            )
        }

        Spacer(Modifier.height(20.dp))
        // Builds the poster from the record, the round and the side-game results only; the group
        // game's results are not passed.
        Button(
            onClick = { shareWantedPoster(context, record, round, gameResults) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) { Text("🤠 Share Wanted Poster") }
        // Done only calls onDone; nothing here saves or clears state.
        OutlinedButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Done") }
        Spacer(Modifier.height(24.dp))
    }
}
