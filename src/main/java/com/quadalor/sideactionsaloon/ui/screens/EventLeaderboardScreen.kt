/*
 * Shows an event-wide net leaderboard for a multi-foursome event and archives a summary of it on
 * the device. EventLeaderboardScreen keeps four pieces of remembered state (loading, ranking,
 * started count, error), and one local load routine writes all of them. That routine runs when the
 * screen appears and again on each Refresh tap, and it fetches the round of each foursome that has
 * an invite code before ranking the players across the event. The body shows exactly one of a
 * spinner, the error text, an empty hint or the ranked rows, and LeaderboardRow draws each ranked
 * player.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.quadalor.sideactionsaloon.models.EventRecord
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.PlayerEventResult
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen

/**
 * Board for a multi-foursome event. Collects every foursome's round (looked up by its own
 * `inviteCode`) and computes the event-wide net ranking.
 *
 * Whenever a load produces a non-empty ranking, the event is archived on-device as an
 * [EventRecord] through [RoundHistoryStore].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventLeaderboardScreen(
    event: MultiFoursomeRound,
    roundService: FirebaseRoundService,
    historyStore: RoundHistoryStore,
    onLeave: () -> Unit,
) {
    // Starts true so the first frame shows the spinner before the LaunchedEffect's load has run.
    var loading by remember { mutableStateOf(true) }
    var ranking by remember { mutableStateOf<List<PlayerEventResult>>(emptyList()) }
    /** How many foursomes have an invite code to look up. */
    var startedCount by remember { mutableStateOf(0) }
    // Holds the message of the most recent failed load, and each new load clears it at its start.
    var error by remember { mutableStateOf<String?>(null) }
    // The Refresh button uses this composition-bound scope, so a load still running is cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Walks the foursomes in order and fetches each round once. It then ranks the found rounds
    // together and maps each result back to its foursome's position in the event.
    suspend fun load() {
        // Both are reset before any fetch so a stale error never shows over the spinner; the old
        // ranking stays in state but is hidden while loading is true.
        loading = true; error = null
        try {
            val rounds = ArrayList<Round>()
            // Each found round's foursome index in the event, parallel to rounds.
            val foursomeIndices = ArrayList<Int>()
            // Counts foursomes that have an invite code, whether or not a round is found for that
            // code.
            var started = 0
            for ((index, foursome) in event.foursomes.withIndex()) {
                // Foursomes without an invite code are skipped.
                val code = foursome.inviteCode ?: continue
                // Incremented before the fetch, so a code whose fetch returns null still counts as
                // started.
                started++
                roundService.fetchRoundOnce(code)?.let { rounds.add(it); foursomeIndices.add(index) }
            }
            // Published only after the loop finishes, so if a fetch throws, the count from the
            // previous load stays.
            startedCount = started
            // eventRanking's foursomeIndex is a position in rounds, remapped here: with foursomes
            // 0, 1 and 2 where 1 has no code, foursomeIndices is [0, 2], so index 1 becomes 2 and
            // the row shows "Foursome 3".
            ranking = MultiFoursomeRound.eventRanking(rounds)
                .map { it.copy(foursomeIndex = foursomeIndices[it.foursomeIndex]) }
            // Persist an event record so history/stats start accumulating right away.
            if (ranking.isNotEmpty()) {
                // Runs on every load that yields a ranking, including each Refresh. Ids prefer
                // roundId and fall back to inviteCode, and foursomes with neither are dropped. The
                // first ranked entry is recorded as the winner with its net total.
                historyStore.archive(
                    EventRecord(
                        event.eventCode,
                        event.createdAt,
                        event.course.name,
                        event.organizerName,
                        event.foursomes.mapNotNull { it.roundId ?: it.inviteCode },
                        ranking.first().player.name,
                        ranking.first().netTotal,
                    ),
                )
            }
        } catch (e: Exception) {
            // Falls back to a fixed message when the exception carries no message.
            error = e.message ?: "Couldn't load event scores."
        } finally {
            // Runs after success and failure alike, so the spinner never stays up after a load
            // ends.
            loading = false
        }
    }

    // Keyed on the event code, so recomposition does not reload; a load runs on first entry and
    // again only if a different event code is passed.
    LaunchedEffect(event.eventCode) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(event.course.name, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onLeave) { Icon(Icons.Default.Home, "Main Menu") } },
                actions = {
                    TextButton(onClick = { scope.launch { load() } }) { Text("Refresh", color = SaloonGold) }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text("EVENT LEADERBOARD", fontSize = 13.sp, letterSpacing = 2.sp,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f))
            // Compares all foursomes with those that have an invite code, for example "4 foursomes
            // · 3 started".
            Text(
                "${event.foursomes.size} foursomes · $startedCount started · lowest net wins",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
            )
            Spacer(Modifier.height(16.dp))

            // Branch order matters: loading hides everything else, and an error hides even a
            // ranking kept from an earlier successful load.
            when {
                loading -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SaloonGold)
                }
                // The non-null assertion is needed because error is a delegated var, which Kotlin
                // cannot smart-cast.
                error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
                // Shown when no fetched round gave any result, including when no foursome has an
                // invite code.
                ranking.isEmpty() -> Text(
                    "No scores yet. Once a foursome captain starts scoring, results appear here — tap Refresh.",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                )
                else -> ranking.forEachIndexed { i, result -> LeaderboardRow(rank = i + 1, result = result) }
            }
        }
    }
}

@Composable
private fun LeaderboardRow(rank: Int, result: PlayerEventResult) {
    // The rank comes from list position, so equal net totals still get distinct ranks, and only
    // position one gets the trophy and green tint.
    val isLeader = rank == 1
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = if (isLeader) SaloonGreen.copy(alpha = 0.18f) else MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (isLeader) "🏆" else "$rank",
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
                color = if (isLeader) SaloonGold else Color(0xFFB9A98C),
                modifier = Modifier.width(32.dp),
            )
            // The weight makes the name column take all leftover width, which pins the net total
            // to the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(result.player.name, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                // foursomeIndex is the zero-based event position after remapping in load, shown
                // here counting from one.
                Text("Foursome ${result.foursomeIndex + 1}", fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            Text("${result.netTotal}", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = SaloonGold)
        }
    }
}
