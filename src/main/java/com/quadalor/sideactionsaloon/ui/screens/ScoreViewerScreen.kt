/*
 * Shows a live scorecard for the round reached through an invite code. ScoreViewerScreen creates a
 * ScoreViewerViewModel and collects three of its flows: the round, the connection label and the
 * error. It shows the scorecard when a round is present, the error when there is no round, and a
 * spinner otherwise. ScorecardTable first lists standings for each selected game, then draws a
 * grid of hole numbers, par and each player's scores. The grid is split into front and back nines
 * with subtotal columns. HoleRow, ParRow and PlayerRow each decide for themselves whether to add
 * the back-nine columns, using the same hole split, so that their cells line up.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.games.GameRegistry
import com.quadalor.sideactionsaloon.games.PlayerResult
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import kotlin.math.abs

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScoreViewerScreen(
    inviteCode: String,
    firebaseService: FirebaseRoundService,
    onLeave: () -> Unit
) {
    // remember has no keys here, so the view model is built on the first composition and reused on
    // every recomposition. A different inviteCode or firebaseService passed in later does not
    // create a new one while this composable stays on screen.
    val viewModel = remember { ScoreViewerViewModel(firebaseService, inviteCode) }
    val round by viewModel.round.collectAsState()
    val connectionLabel by viewModel.connectionLabel.collectAsState()
    val error by viewModel.error.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScoreViewerTitle(round, connectionLabel) },
                navigationIcon = { ScoreViewerNavigationIcon(onLeave) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { inset ->
        when {
            // The round is checked before the error, so an error that arrives after a round has
            // loaded stays hidden while the round is non-null. The !! is needed because a
            // delegated property cannot be smart-cast.
            round != null -> ScorecardTable(round = round!!, modifier = Modifier.padding(inset))
            error != null -> Box(
                modifier = Modifier.fillMaxSize().padding(inset).padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = error!!,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
            }
            else -> Box(
                modifier = Modifier.fillMaxSize().padding(inset),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = SaloonGold)
            }
        }
    }
}

// MARK: - Scorecard Table

@Composable
private fun ScorecardTable(round: Round, modifier: Modifier = Modifier) {
    val labelWidth = 100.dp
    val cellWidth = 42.dp
    // Hole numbers are capped at holeCount. For holeCount 9, front9 is 1..9 and back9 is empty.
    // For holeCount 12, back9 is [10, 11, 12]. A holeCount above 18 adds no more columns.
    val front9 = (1..9).filter { it <= round.holeCount }
    val back9 = (10..18).filter { it <= round.holeCount }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp)
    ) {
        Text(
            text = "Hole ${round.currentHole}",
            color = SaloonGold,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // Running standings for each active game, if the host has broadcast any.
        round.selectedGames.forEach { game ->
            GameStandings(round = round, game = game)
        }

        // The label column sits inside the same horizontal scroll as the cells, so player names
        // scroll out of view along with the holes.
        Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
            Column {
                // HoleRow builds its number cells from holes, which is front9 followed by back9,
                // so its columns follow the same split as ParRow and PlayerRow.
                HoleRow("Hole", front9 + listOf(-1) + back9 + listOf(-2), labelWidth, cellWidth, isHeader = true, holes = front9 + back9)
                ParRow(round, front9, back9, labelWidth, cellWidth)
                Spacer(Modifier.height(4.dp))
                HorizontalDivider(color = SaloonGold.copy(alpha = 0.3f))
                Spacer(Modifier.height(4.dp))
                round.players.forEachIndexed { playerIndex, player ->
                    PlayerRow(player.name, round, playerIndex, front9, back9, labelWidth, cellWidth)
                }
            }
        }
    }
}

@Composable
private fun HoleRow(
    label: String,
    columns: List<Int>,
    labelWidth: Dp,
    cellWidth: Dp,
    isHeader: Boolean,
    holes: List<Int>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            color = SaloonGold,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(labelWidth)
        )
        // The split assumes holes are in order with the front nine first. For holes 1..12, take(9)
        // gives 1..9 and drop(9) gives 10..12. For a 6-hole round, take(9) gives 1..6 and the OUT
        // column still follows.
        val front9 = holes.take(9)
        front9.forEach { h ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(
                    text = h.toString(),
                    color = if (isHeader) SaloonGold else MaterialTheme.colorScheme.onBackground,
                    fontSize = 11.sp,
                    fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
        // Front nine total column
        Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
            // The OUT header is always emitted, matching the out-total cell that ParRow and
            // PlayerRow always emit.
            Text("OUT", color = SaloonGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        val back9 = holes.drop(9)
        back9.forEach { h ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(
                    text = h.toString(),
                    color = if (isHeader) SaloonGold else MaterialTheme.colorScheme.onBackground,
                    fontSize = 11.sp,
                    fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
        // holes.size is greater than 9 exactly when back9 is non-empty, which is the test ParRow
        // and PlayerRow use. That keeps the IN and TOT headers over their matching cells.
        if (holes.size > 9) {
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text("IN", color = SaloonGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text("TOT", color = SaloonGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ParRow(round: Round, front9: List<Int>, back9: List<Int>, labelWidth: Dp, cellWidth: Dp) {
    // Each subtotal sums round.par over the listed holes. For example, pars 4, 3 and 5 give 12. An
    // empty back9 sums to 0, and its cells are then not drawn.
    val outPar = front9.sumOf { round.par(it) }
    val inPar = back9.sumOf { round.par(it) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Par", color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp, modifier = Modifier.width(labelWidth))
        front9.forEach { hole ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(round.par(hole).toString(), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp)
            }
        }
        Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
            Text(outPar.toString(), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        back9.forEach { hole ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(round.par(hole).toString(), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp)
            }
        }
        // This uses the same condition as the IN and TOT headers in HoleRow, so the par row has
        // the same number of columns.
        if (back9.isNotEmpty()) {
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(inPar.toString(), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text((outPar + inPar).toString(), color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun PlayerRow(
    name: String,
    round: Round,
    playerIndex: Int,
    front9: List<Int>,
    back9: List<Int>,
    labelWidth: Dp,
    cellWidth: Dp
) {
    // A score of 0 means no score has been entered yet, so unplayed holes add nothing to the sums.
    // Scores 4, 5 and 0 give an OUT of 9. A half with no scores at all totals 0 and is shown as
    // "-".
    val outScore = front9.sumOf { round.score(it, playerIndex) }
    val inScore = back9.sumOf { round.score(it, playerIndex) }

    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
        Text(
            name,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.width(labelWidth),
            maxLines = 1
        )
        front9.forEach { hole ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                ScoreCell(round.score(hole, playerIndex), round.par(hole))
            }
        }
        Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
            // Any subtotal of 0 or less shows "-" instead of a number.
            Text(if (outScore > 0) outScore.toString() else "-", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        back9.forEach { hole ->
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                ScoreCell(round.score(hole, playerIndex), round.par(hole))
            }
        }
        if (back9.isNotEmpty()) {
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(if (inScore > 0) inScore.toString() else "-", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // The total is built from both half sums. It is drawn in gold and falls back to "-" in
            // the same way when no hole has a score.
            val tot = outScore + inScore
            Box(modifier = Modifier.width(cellWidth), contentAlignment = Alignment.Center) {
                Text(if (tot > 0) tot.toString() else "-", color = SaloonGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ScoreCell(score: Int, par: Int) {
    // Returning early for a zero score keeps unplayed holes out of the colour logic, so they never
    // count as far under par.
    if (score == 0) {
        Text("-", color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f), fontSize = 11.sp)
        return
    }
    // The colour is chosen from the score minus par. On a par 4, a 3 gives -1 and is green, a 5
    // gives +1 and is light red, and a 6 gives +2 and is dark red. A 4 uses the theme colour in
    // normal weight.
    val diff = score - par
    val textColor = when {
        diff <= -1 -> Color(0xFF4CAF50) // birdie+
        diff == 1 -> Color(0xFFEF5350)  // bogey
        diff >= 2 -> Color(0xFFB71C1C)  // double+
        else -> MaterialTheme.colorScheme.onBackground  // par
    }
    // Only two or more over par gets a filled background. Every other case stays transparent, so
    // the cell is just coloured text.
    val bg = when {
        diff >= 2 -> Color(0xFF3D0000)
        else -> Color.Transparent
    }
    Box(
        modifier = Modifier.size(26.dp).background(bg, RoundedCornerShape(3.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(score.toString(), color = textColor, fontSize = 11.sp, fontWeight = if (diff != 0) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center)
    }
}

// MARK: - Game Standings

private fun formatMoney(value: Double): String =
    String.format("%s$%.2f", if (value >= 0) "+" else "-", abs(value))

/**
 * Running standings for one active game, rendered from the host-broadcast data
 * via the game's descriptor. Shows a waiting note if the game's live state
 * hasn't been broadcast yet, and nothing if it has but yields no results.
 */
@Composable
private fun GameStandings(round: Round, game: String, modifier: Modifier = Modifier) {
    // A null descriptor means the registry has none for this name. Only names the registry reports
    // as known-excluded get a tile; any other name draws nothing.
    val descriptor = GameRegistry.descriptorFor(game)
    if (descriptor == null) {
        // Viewer-excluded games: show the shared entry tile instead of
        // rendering nothing.
        if (GameRegistry.isKnownExcluded(game)) ExcludedGameNotice(game, modifier)
        return
    }
    val hasState = descriptor.hasLiveData(round.gameState)
    val results = if (hasState) {
        // Host stake for this game, keyed by index into selectedGames.
        val index = round.selectedGames.indexOfFirst { it.equals(game, ignoreCase = true) }
        val stake = round.gameStakes.getOrNull(index) ?: 1.0
        // Results are sorted by winnings, highest first. sortedByDescending is stable, so players
        // with equal winnings keep the order the descriptor returned.
        descriptor.makeResults(round, stake)
            .sortedByDescending { it.winnings }
    } else {
        emptyList()
    }
    if (hasState && results.isEmpty()) return

    Column(modifier = modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        StandingsHeader(descriptor.name)

        // Without live state the header and waiting note are still drawn, so the game appears
        // before the host sends any data.
        if (!hasState) {
            MutedNote("Waiting for live updates from host…")
        } else {
            results.forEach { result -> StandingsRow(result) }
        }
        StandingsDivider()
    }
}

@Composable
private fun ExcludedGameNotice(game: String, modifier: Modifier = Modifier) {
    // Tile for a game the viewer doesn't track: its name plus a note.
    Column(modifier = modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        // There is no descriptor here, so the raw game string from selectedGames is used as the
        // title.
        Text(
            text = game,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        MutedNote("Tracked in the host app.")
        StandingsDivider()
    }
}

@Composable
private fun StandingsHeader(title: String) {
    Text(
        text = title,
        color = SaloonGold,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 4.dp)
    )
}

@Composable
private fun StandingsRow(result: PlayerResult) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The text has no line limit, so long details wrap. Top alignment then keeps the money
        // figure level with the first line.
        Text(
            text = "${result.player.name}  ·  ${result.details}",
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 12.sp
        )
        // A zero result counts as green, consistent with formatMoney printing a "+" for zero.
        Text(
            text = formatMoney(result.winnings),
            color = if (result.winnings >= 0) Color(0xFF4CAF50) else Color(0xFFEF5350),
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun MutedNote(text: String) {
    // The same dimmed text style is used for both the waiting note and the excluded-game note.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
        fontSize = 11.sp
    )
}

@Composable
private fun StandingsDivider() {
    // The excluded-game tile uses the same spacing as the standings tile, so the two line up when
    // stacked.
    Spacer(Modifier.height(8.dp))
    HorizontalDivider(color = SaloonGold.copy(alpha = 0.3f))
    Spacer(Modifier.height(8.dp))
}
