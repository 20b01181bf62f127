/*
 * Turns a finished round into the host's results: per-game results from registered game
 * descriptors, per-game settlements, net winnings per player, and a RoundRecord. The record is
 * archived once per invite code. For live rounds, the final state is also pushed to the round
 * service and the round is ended. Display is handed to HostResultsContent. shareWantedPoster
 * renders a poster image from the same record and sends it through a share chooser, together with
 * a plain-text report. Each derived value is remembered and keyed on the values it depends on, so
 * later steps recompute only when earlier ones change.
 */
package com.quadalor.sideactionsaloon.ui.screens

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.games.GameRegistry
import com.quadalor.sideactionsaloon.games.GameStateEncoder
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.games.PlayerResult
import com.quadalor.sideactionsaloon.games.calculateSettlements
import com.quadalor.sideactionsaloon.models.GameResultRecord
import com.quadalor.sideactionsaloon.models.PlayerGameResult
import com.quadalor.sideactionsaloon.models.PlayerRecord
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.RoundRecord
import com.quadalor.sideactionsaloon.models.SettlementRecord
import com.quadalor.sideactionsaloon.models.WantedPosterData
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.services.WantedPosterRenderer
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen
import com.quadalor.sideactionsaloon.ui.theme.SaloonRed
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Computes results, then settlements, then winnings, then the record, so every later value rests
 * on the same gameResults. dateSeconds becomes the record date, and config is only passed through
 * to the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostResultsScreen(
    round: Round,
    live: Boolean,
    roundService: FirebaseRoundService,
    historyStore: RoundHistoryStore,
    dateSeconds: Double,
    config: GroupGameConfig? = null,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()

    val gameResults = remember(round) {
        // Index is the position in selectedGames, not in the filtered output, so each stake stays
        // with its game. For example, with games [A, X, B], X unregistered and stakes [2.0, 5.0],
        // A gets 2.0 and B falls back to 1.0.
        round.selectedGames.mapIndexedNotNull { index, name ->
            val descriptor = GameRegistry.descriptorFor(name) ?: return@mapIndexedNotNull null
            val gameStake = round.gameStakes.getOrElse(index) { 1.0 }
            name to descriptor.makeResults(round, gameStake)
        }
    }

    val settlements = remember(gameResults) {
        // Settlements are worked out game by game and then concatenated, so each entry carries the
        // name of the game it came from.
        gameResults.flatMap { (name, results) -> calculateSettlements(results, name) }
    }

    // Net winnings per player across all games
    val playerWinnings = remember(gameResults) {
        // Totals are keyed by player name and summed across games. For example, +3.0 in one game
        // and -1.5 in another gives 1.5.
        val totals = mutableMapOf<String, Double>()
        gameResults.forEach { (_, results) ->
            results.forEach { result ->
                val name = result.player.name
                totals[name] = (totals[name] ?: 0.0) + result.winnings
            }
        }
        totals
    }

    // A player absent from playerWinnings is recorded with 0.0. Hole scores are read by the
    // player's position in round.players, for holes 1 through holeCount.
    val record = remember(round, gameResults, playerWinnings, settlements) {
        RoundRecord(
            roundId = round.inviteCode,
            date = dateSeconds,
            courseName = round.course.name,
            holeCount = round.holeCount,
            gameNames = round.selectedGames,
            players = round.players.map { player ->
                PlayerRecord(
                    name = player.name,
                    profileId = null,
                    netWinnings = playerWinnings[player.name] ?: 0.0,
                    holeScores = (1..round.holeCount).map { hole -> round.score(hole, round.players.indexOf(player)) }
                )
            },
            settlements = settlements.map { s ->
                SettlementRecord(
                    fromName = s.from.name,
                    toName = s.to.name,
                    amount = s.amount,
                    gameName = s.gameName
                )
            },
            gameResults = gameResults.map { (name, results) ->
                GameResultRecord(name, results.map { r ->
                    PlayerGameResult(r.player.name, r.winnings, r.details)
                })
            }
        )
    }

    // Keyed on the invite code, so archiving and syncing happen once per round rather than on
    // every recomposition.
    LaunchedEffect(round.inviteCode) {
        historyStore.archive(record)
        // Runs in the composable's remembered scope instead of the effect's own, so restarting
        // this effect does not cancel a sync in progress. The sync still stops when the screen
        // leaves composition.
        if (live) scope.launch { syncRound(roundService, round) }
    }

    val context = LocalContext.current

    Scaffold(topBar = { TopAppBar(title = { Text("Round Results") }) }) { padding ->
        HostResultsContent(padding, round, gameResults, config, settlements, context, record, onDone)
    }
}

/**
 * Any failure in building the poster, rendering it or starting the chooser is swallowed by
 * runCatching, so nothing is shared and no error surfaces.
 */
internal fun shareWantedPoster(context: Context, record: RoundRecord, round: Round, gameResults: List<Pair<String, List<PlayerResult>>>) {
    runCatching {
        val poster = WantedPosterData.from(record)
        val uri = WantedPosterRenderer.renderToUri(context, poster)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, shareReportText(round, gameResults))
            putExtra(Intent.EXTRA_SUBJECT, "SideAction Saloon Round Report")
            // The URI is also set as clip data so the read-permission flag below reaches the
            // receiving app for that URI.
            clipData = ClipData.newRawUri("Wanted Poster", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Share Results"))
    }
}

private fun shareReportText(round: Round, gameResults: List<Pair<String, List<PlayerResult>>>): String {
    // Par is summed over the holes played only, so a nine-hole round is compared against nine
    // holes of par.
    val coursePar = (1..round.holeCount).sumOf { hole -> round.par(hole) }
    return buildList {
        add("⛳ SideAction Saloon Round Report")
        add("Course: ${round.course.name}")
        add("")
        add("Scorecard:")
        round.players.forEachIndexed { playerIndex, player ->
            val strokes = (1..round.holeCount).sumOf { hole -> round.score(hole, playerIndex) }
            val rel = strokes - coursePar
            // For example, 74 strokes on par 72 shows "+2", 70 shows "-2" because the number
            // already carries its sign, and 72 shows "E".
            val display = if (rel == 0) "E" else if (rel > 0) "+$rel" else "$rel"
            add("- ${player.name}: $strokes ($display)")
        }

        if (gameResults.isNotEmpty()) {
            add("")
            add("Game Results:")
            gameResults.forEach { (gameName, results) ->
                add("")
                add("$gameName:")
                // Players are listed highest winnings first. The format always prints a sign and
                // two decimals, and Locale.US keeps the decimal point a period.
                results.sortedByDescending { it.winnings }.forEach { result ->
                    val details = if (result.details.isNotBlank()) " (${result.details})" else ""
                    add("- ${result.player.name}: ${"%+.2f".format(Locale.US, result.winnings)}$details")
                }
            }
        }
    }.joinToString("\n")
}

/**
 * The sign comes first, then the dollar sign, then the absolute value. For example, -3.5 gives
 * "-$3.50" and 0.0 gives "+$0.00".
 */
internal fun money(v: Double): String = "${if (v >= 0) "+" else "-"}$${"%.2f".format(Locale.US, Math.abs(v))}"

@Composable
internal fun SectionHeader(title: String) {
    Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f), letterSpacing = 2.sp, modifier = Modifier.padding(bottom = 8.dp))
}

@Composable
internal fun ResultRow(name: String, details: String, winnings: Double) {
    Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surface) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                if (details.isNotBlank()) Text(details, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f))
            }
            // Zero counts as a win here and is shown in green, matching the plus sign money gives
            // it.
            Text(money(winnings), fontWeight = FontWeight.Bold, color = if (winnings >= 0) SaloonGreen else SaloonRed)
        }
    }
}

/** Sends the final scores and game state of a live round, then marks it complete; failures are ignored. */
internal suspend fun syncRound(roundService: FirebaseRoundService, round: Round) {
    // The calls run in order: scores, then game state, then ending the round. A failure in one
    // skips the rest, so the round may be left unended.
    runCatching {
        roundService.pushScoreUpdate(round.inviteCode, round.scores, round.currentHole)
        roundService.pushGameStateUpdate(round.inviteCode, GameStateEncoder.encode(round.gameState))
        roundService.endRound(round.inviteCode)
    }
}
