/*
 * Shows a captain every foursome of a multi-foursome event, lets them pick one that has not
 * started, and turns it into a local Round handed to onStartFoursome. Four remembered values drive
 * the screen: the selected index, a working flag, an error message and a paywall flag. The start
 * button either calls startFoursome directly or, without full access, swaps the whole screen for
 * PaywallScreen, whose unlock callback then calls startFoursome with the same remembered
 * selection. startFoursome builds the Round with buildFoursomeRound, posts the round's invite code
 * to the event in a coroutine, clears working and only then hands the round off.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.games.BankerState
import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.HammerState
import com.quadalor.sideactionsaloon.games.MatchPlayState
import com.quadalor.sideactionsaloon.games.NassauState
import com.quadalor.sideactionsaloon.games.defaultHammerTeams
import com.quadalor.sideactionsaloon.games.defaultNassauTeams
import com.quadalor.sideactionsaloon.models.Foursome
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import com.quadalor.sideactionsaloon.models.generateRoundInviteCode
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.services.HandicapCalculator
import com.quadalor.sideactionsaloon.services.UnlockManager
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen

import kotlinx.coroutines.launch

/** Captain pre-game of a multi-foursome event. Lists every foursome with its
 *  captain (or a live marker once started); the captain picks one and starts
 *  it locally, posting its invite code to the event. A separate WATCH entry
 *  opens the event view. */
@Composable
fun CaptainStartScreen(
    event: MultiFoursomeRound,
    eventService: FirebaseEventService,
    unlock: UnlockManager,
    onWatch: () -> Unit,
    onStartFoursome: (Round) -> Unit,
    onCancel: () -> Unit,
) {
    // Null until a card is tapped; because it is remembered, it survives the paywall detour, so
    // onUnlocked can start the same foursome.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    // True from the start of startFoursome until its post finishes; it disables every button and
    // replaces the start label with a spinner.
    var working by remember { mutableStateOf(false) }
    // Reset to null at the start of each attempt and drawn under the picker whenever it is
    // non-null.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // When true, the early return below renders only the paywall, and none of the picker is drawn.
    var showPaywall by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so the launched post is cancelled if the screen
    // leaves composition first.
    val scope = rememberCoroutineScope()

    /** Build the foursome's sub-round, post its invite code to the event and
     *  hand off to the local board. Failures of the post are ignored. */
    fun startFoursome(index: Int) {
        // This guard stops a second tap from building a second Round, which would carry a
        // different freshly generated invite code.
        if (working) return
        working = true
        errorMessage = null
        val foursome = event.foursomes[index]
        // The round, and with it its invite code, is built synchronously before the coroutine
        // starts, so the posted code is the same one handed to onStartFoursome.
        val round = buildFoursomeRound(event, foursome)
        scope.launch {
            // runCatching swallows any exception from the post, so the handoff below runs whether
            // or not the event was updated.
            runCatching {
                eventService.updateFoursome(event.eventCode, foursome.id, round.inviteCode, round.inviteCode)
            }
            // working is cleared before navigating, so the buttons are enabled again if this
            // screen is still shown after the callback.
            working = false
            onStartFoursome(round)
        }
    }

    // With nothing selected, playerCount falls back to 4. onUseFree only closes the paywall and
    // does not start anything.
    if (showPaywall) {
        PaywallScreen(
            unlock = unlock,
            playerCount = selectedIndex?.let { event.foursomes[it].players.size } ?: 4,
            onUnlocked = {
                showPaywall = false
                selectedIndex?.let { startFoursome(it) }
            },
            onUseFree = { showPaywall = false },
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        // A blank course name falls back to "Event" so the header line is never empty.
        Text(
            text = event.course.name.ifBlank { "Event" },
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 16.sp,
        )
        Text(
            text = "You're In",
            color = SaloonGold,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Code ${event.eventCode} · ${event.organizerName}",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
            fontSize = 12.sp,
        )

        Spacer(Modifier.height(20.dp))

        // WATCH stays available with no selection and is disabled only while a start is in
        // progress.
        Button(
            onClick = onWatch,
            enabled = !working,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGreen),
        ) {
            Text("WATCH ALL FOURSOMES",
                 color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.height(24.dp))
        Text("HOSTING A FOURSOME?",
             color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
             fontSize = 12.sp, letterSpacing = 2.sp)
        Text("Pick yours to start scoring. Your buddies join with the live invite code that appears next.",
             color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
             fontSize = 12.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))

        // Foursome picker: a foursome with an invite code has already been started.
        event.foursomes.forEachIndexed { index, foursome ->
            val isSelected = selectedIndex == index
            // The captain is found by matching captainPlayerId against the foursome's players; if
            // no player matches, the badge shows "—".
            val captainName = foursome.players.firstOrNull { it.id == foursome.captainPlayerId }?.name ?: "—"
            // A non-null invite code on the foursome is the only signal used here that it is
            // already live.
            val isStarted = foursome.inviteCode != null

            Surface(
                onClick = { selectedIndex = index },
                // A live foursome can't be picked: starting it again would replace its invite code.
                enabled = !isStarted,
                shape = RoundedCornerShape(12.dp),
                color = if (isSelected) SaloonGold.copy(alpha = 0.18f)
                        else MaterialTheme.colorScheme.surface,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
            ) {
                Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "Foursome ${index + 1}",
                            color = SaloonGold,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.weight(1f))
                        // A live foursome shows the live marker instead of its captain, and it is
                        // never highlighted because it can't be selected.
                        Text(
                            text = when {
                                isStarted -> "● live"
                                else -> "★ $captainName"
                            },
                            color = when {
                                isStarted -> SaloonGreen
                                else -> SaloonGold.copy(alpha = 0.9f)
                            },
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = foursome.players.joinToString(", ") { it.name },
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 13.sp,
                    )
                }
            }
        }

        errorMessage?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        }

        Spacer(Modifier.height(16.dp))

        // Single CTA: with full access start straight away, otherwise show the paywall.
        val needsUnlock = !unlock.hasFullAccess

        // The button does nothing until a foursome is selected; with needsUnlock it only raises
        // the paywall and leaves starting to onUnlocked.
        Button(
            onClick = {
                selectedIndex?.let { index ->
                    if (needsUnlock) {
                        showPaywall = true
                    } else {
                        startFoursome(index)
                    }
                }
            },
            enabled = selectedIndex != null && !working,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) {
            // The spinner replaces the label for the whole time working is true, including while
            // the event update is pending.
            if (working) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                // Labels are 1-based, so selecting index 2 reads "Start Foursome 3", or "Unlock &
                // Start Foursome 3" without full access.
                val label = selectedIndex?.let {
                    val n = it + 1
                    if (needsUnlock) "Unlock & Start Foursome $n" else "Start Foursome $n"
                } ?: "Select a Foursome"
                Text(label, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
            }
        }

        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth(), enabled = !working) {
            Text("Cancel", color = MaterialTheme.colorScheme.primary)
        }

        Spacer(Modifier.height(16.dp))
    }
}

/** Build the local Round for ONE foursome, sliced to the chosen holes, with the
 *  event's games configured. */
private fun buildFoursomeRound(event: MultiFoursomeRound, foursome: Foursome): Round {
    // Every hole count below comes from the sliced course, not from the full course on the event.
    val course = event.course.sliced(event.holeSelection)
    val players = foursome.players
    // In NET mode handicaps are applied over the sliced hole count; in any other mode the event's
    // players are used unchanged.
    val scoredPlayers = if (event.scoringMode == ScoringMode.NET)
        HandicapCalculator.applyHandicaps(players, course, course.holeCount)
    else players

    // Stakes stay parallel to selectedGames, so stakes[i] is the stake of selectedGames[i]. For
    // example, 5.0 with a multiplier of 2 becomes 10.0.
    val stakes = event.gameStakes.map { it * event.stakeMultiplier }
    // There is one row per hole and one zero per player, so 9 holes with 4 players gives 9 lists
    // of four zeros.
    val blankScores = List(course.holeCount) { List(scoredPlayers.size) { 0 } }
    var gameState = GameState()
    // indexOf returns -1 for an unselected game, and takeIf drops that case. A selected game whose
    // index has no stake entry falls back to 20.0.
    event.selectedGames.indexOf(GameType.HAMMER).takeIf { it >= 0 }?.let { gameIndex ->
        val stake = stakes.getOrNull(gameIndex) ?: 20.0
        val (team1, team2) = defaultHammerTeams(scoredPlayers.size)
        gameState = gameState.copy(hammer = HammerState(baseStake = stake, team1 = team1, team2 = team2))
    }
    event.selectedGames.indexOf(GameType.BANKER).takeIf { it >= 0 }?.let { gameIndex ->
        val base = (stakes.getOrNull(gameIndex) ?: 1.0).coerceAtLeast(1.0)
        gameState = gameState.copy(banker = BankerState(minBet = base, maxBet = maxOf(base * 20, 50.0)))
    }
    // Nassau reads no stake from the list and only gets default teams for the player count.
    if (GameType.NASSAU in event.selectedGames) {
        val (team1, team2) = defaultNassauTeams(scoredPlayers.size)
        gameState = gameState.copy(nassau = NassauState(team1 = team1, team2 = team2))
    }
    if (GameType.MATCH_PLAY in event.selectedGames) {
        // Match play reuses the Nassau default team split rather than defaultHammerTeams.
        val (team1, team2) = defaultNassauTeams(scoredPlayers.size)
        gameState = gameState.copy(matchPlay = MatchPlayState(team1 = team1, team2 = team2))
    }

    // Each call generates a fresh invite code. Games are stored by their raw values, while the
    // stakes stay in the same order as the event's selected games.
    return Round(
        inviteCode = generateRoundInviteCode(),
        course = course,
        players = scoredPlayers,
        selectedGames = event.selectedGames.map { it.rawValue },
        gameStakes = stakes,
        scoringMode = event.scoringMode,
        scores = blankScores,
        gameState = gameState,
    )
}
