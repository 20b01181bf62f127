/*
 * Runs the host's hole-by-hole scoring view for a round. The round and current hole sit in two
 * remembered MutableState holders that the screen, the player score rows and the push helpers all
 * read and write. A score tap goes through setScore, which rewrites the [hole][player] grid, and
 * then pushScores sends the grid and the hole to the live round. Hole changes push the same way,
 * and group-game changes go through updateGameState and pushGameState. When live, the round is
 * first created on the service; later pushes run in the screen's coroutine scope and swallow their
 * own errors.
 */
package com.quadalor.sideactionsaloon.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.GameStateEncoder
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.ui.theme.LeaderboardGold
import com.quadalor.sideactionsaloon.ui.theme.MutedText
import com.quadalor.sideactionsaloon.ui.theme.SaloonBlack
import com.quadalor.sideactionsaloon.ui.theme.SaloonCard
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds the scoring screen from a starting round. The round is copied into local state once, so
 * later changes to initialRound are not picked up, and onFinish receives the edited copy. When
 * live is false, nothing is sent to roundService.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostScoringScreen(
    initialRound: Round,
    live: Boolean,
    roundService: FirebaseRoundService,
    config: GroupGameConfig? = null,
    onFinish: (Round) -> Unit,
    onExit: () -> Unit,
) {
    // The holder itself is passed to the score rows and push helpers, not just its value, so they
    // read the newest round at the moment they run.
    val roundState = remember {
        mutableStateOf(initialRound)
    }
    var round by roundState

    // Holes are numbered from 1 here, and score lookups subtract 1 to index the grid.
    val holeState = remember {
        mutableStateOf(1)
    }
    var currentHole by holeState

    // For a live round this moves from the starting text to Live, or to the offline text, once
    // createRound finishes.
    var liveStatus by remember {
        mutableStateOf(if (live) "Starting…" else "Local round")
    }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on Unit, so it runs once when the screen enters composition. A failed createRound only
    // changes the label: live stays true, so later pushes are still tried and their failures
    // ignored.
    LaunchedEffect(Unit) {
        if (!live) return@LaunchedEffect
        try {
            roundService.createRound(round)
            liveStatus = "Live"
        } catch (e: Exception) {
            liveStatus = "Offline (local only)"
        }
    }

    // Every GameState change is kept in the round, so the results see it, and is pushed when live.
    fun updateGameState(gs: GameState) {
        // The game state is stored before the push. pushGameState encodes gs directly and takes
        // only the invite code from the round holder.
        round = round.copy(gameState = gs)
        pushGameState(live, scope, roundService, roundState, gs)
    }

    // Recomputed on each recomposition, so the header follows currentHole as it changes.
    val par: Int = round.par(currentHole)
    val holeCount = round.holeCount

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("🤠 Host Scoring", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        // Live rounds show the invite code beside the status; local rounds show
                        // only the status.
                        Text(
                            text = if (live) "Code ${round.inviteCode} · $liveStatus" else liveStatus,
                            color = MutedText,
                            fontSize = 13.sp,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onExit) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel round")
                    }
                },
                actions = {
                    if (live) {
                        // Sends the invite code as plain text through the system chooser, so any
                        // app that accepts shared text can carry it.
                        IconButton(
                            onClick = {
                                val intent = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, round.inviteCode)
                                }
                                context.startActivity(Intent.createChooser(intent, "Share invite code"))
                            },
                        ) {
                            Icon(Icons.Default.Share, contentDescription = "Share invite code")
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SaloonBlack),
            )
        },
        bottomBar = {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(SaloonBlack)
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Changing hole also pushes, so the live round learns the new hole even when
                    // no score changed. The guard matches enabled, so hole 1 never goes to 0.
                    IconButton(
                        onClick = {
                            if (currentHole > 1) {
                                currentHole = currentHole - 1
                                pushScores(live, scope, roundService, roundState, holeState)
                            }
                        },
                        enabled = currentHole > 1,
                    ) {
                        Icon(Icons.Default.ChevronLeft, contentDescription = "Previous hole")
                    }
                    Text(
                        text = "Hole $currentHole of $holeCount",
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                    )
                    // Bounded by holeCount: with 18 holes, this button is disabled on hole 18.
                    IconButton(
                        onClick = {
                            if (currentHole < holeCount) {
                                currentHole = currentHole + 1
                                pushScores(live, scope, roundService, roundState, holeState)
                            }
                        },
                        enabled = currentHole < holeCount,
                    ) {
                        Icon(Icons.Default.ChevronRight, contentDescription = "Next hole")
                    }
                    Spacer(Modifier.width(8.dp))
                    // Hands the current round to the caller without a final push, so the live
                    // round keeps whatever the last score or hole push sent.
                    FilledTonalButton(
                        onClick = { onFinish(round) },
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = LeaderboardGold,
                            contentColor = SaloonBlack,
                        ),
                    ) { Text("Finish") }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(
                    text = "Hole $currentHole · Par $par",
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                    color = SaloonGold,
                )
            }

            items(round.players, key = { it.id }) { roundPlayer ->
                val idx = round.players.indexOf(roundPlayer)
                // idx is the player's position in round.players, which is also that player's
                // column in each hole's score list. A hole or column missing from the grid shows
                // as 0 instead of failing.
                val score = round.scores.getOrNull(currentHole - 1)?.getOrNull(idx) ?: 0

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = SaloonCard),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    // The row gets the score as a value to display and step from, plus both
                    // holders so it can write and push the change itself.
                    PlayerHoleScoreRow(roundPlayer, idx, score, live, scope, roundService, par, roundState, holeState)
                }
            }

            // The group-game panel appears only when a config was given, and its changes go
            // through updateGameState like the host controls below.
            if (config != null) {
                item {
                    GroupGamePanel(
                        config = config,
                        round = round,
                        currentHole = currentHole,
                        onGameStateChange = ::updateGameState,
                    )
                }
            }

            item { HostGameControls(round, currentHole, ::updateGameState) }

            item { Spacer(modifier = Modifier) }
        }
    }
}

/**
 * A round 40dp tappable chip showing one label, used for the minus and plus steps of the score
 * stepper.
 */
@Composable
private fun StepButton(
    label: String,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
        shape = CircleShape,
        color = SaloonGold.copy(alpha = 0.18f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(label, color = SaloonGold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// Sends the current scores and hole to the live round; failures are ignored.
internal fun pushScores(
    live: Boolean,
    scope: CoroutineScope,
    roundService: FirebaseRoundService,
    round: MutableState<Round>,
    currentHole: MutableState<Int>,
) {
    if (!live) return
    // round.value is read inside the coroutine, so the push carries the scores as they stand when
    // it runs, including a setScore made just before the call.
    scope.launch {
        // runCatching drops any exception from the service, so a network failure leaves local
        // scoring untouched and is never shown.
        runCatching {
            roundService.pushScoreUpdate(round.value.inviteCode, round.value.scores, currentHole.value)
        }
    }
}

// Sends the encoded group-game state to the live round; failures are ignored.
internal fun pushGameState(
    live: Boolean,
    scope: CoroutineScope,
    roundService: FirebaseRoundService,
    round: MutableState<Round>,
    gs: GameState,
) {
    if (!live) return
    scope.launch {
        runCatching {
            // The invite code selects the live round, and the state is sent in the form
            // GameStateEncoder produces.
            roundService.pushGameStateUpdate(round.value.inviteCode, GameStateEncoder.encode(gs))
        }
    }
}

// Scores are indexed [hole][player]; the value is clamped to 0..20.
private fun setScore(round: MutableState<Round>, currentHole: Int, playerIdx: Int, value: Int) {
    // For example, with a player at 20, a plus tap passes 21, which is stored as 20; a minus at 0
    // passes -1, which is stored as 0. If the grid has no entry at these indices, nothing matches
    // and the scores stay as they were.
    val newScores = round.value.scores.mapIndexed { holeIdx, holeScores ->
        if (holeIdx == currentHole - 1) {
            holeScores.mapIndexed { i, s -> if (i == playerIdx) value.coerceIn(0, 20) else s }
        } else {
            holeScores
        }
    }
    // The hole is copied into the round along with the scores, so the stored round records the
    // hole last scored.
    round.value = round.value.copy(currentHole = currentHole, scores = newScores)
}

/** A player's name and score stepper for the current hole; it writes and pushes the score itself. */
@Composable
internal fun PlayerHoleScoreRow(
    player: Player,
    index: Int,
    score: Int,
    live: Boolean,
    scope: CoroutineScope,
    roundService: FirebaseRoundService,
    par: Int,
    round: MutableState<Round>,
    currentHole: MutableState<Int>,
) {
    Row(
        modifier = Modifier
            .padding(14.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            player.name,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
            modifier = Modifier.weight(1f),
        )
        // Score stepper
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both steps start from the displayed score. setScore runs before pushScores so that
            // the push reads the new value.
            StepButton("−") {
                setScore(round, currentHole.value, index, score - 1)
                pushScores(live, scope, roundService, round, currentHole)
            }
            // A zero is shown muted, which also covers a hole or player with no entry in the grid.
            Text(
                text = score.toString(),
                fontWeight = FontWeight.Black,
                fontSize = 28.sp,
                color = if (score == 0) MutedText else Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .height(44.dp),
            )
            StepButton("+") {
                setScore(round, currentHole.value, index, score + 1)
                pushScores(live, scope, roundService, round, currentHole)
            }
        }
    }
}
