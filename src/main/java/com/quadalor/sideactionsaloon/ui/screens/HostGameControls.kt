/*
 * Renders the host's per-hole input panels for each side game chosen for the round, one bordered
 * card per game, and turns every tap into a new GameState passed to onUpdate. Nothing is changed
 * in place: each handler reads round.gameState (or the gs passed in), builds an updated copy of
 * the relevant map or nested state, and hands it back up, so the screen only shows a change once
 * the caller stores the new state and recomposes with the updated round. The helpers at the bottom
 * do the keyed-map edits. Several of them remove hole and player entries once they become empty,
 * so an absent key means "nothing recorded".
 */
@file:OptIn(ExperimentalLayoutApi::class)

package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.games.BankerState
import com.quadalor.sideactionsaloon.games.BingoTriple
import com.quadalor.sideactionsaloon.games.ChaosCardType
import com.quadalor.sideactionsaloon.games.ChaosCategory
import com.quadalor.sideactionsaloon.games.DotAchievement
import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.HammerHoleState
import com.quadalor.sideactionsaloon.games.HammerState
import com.quadalor.sideactionsaloon.games.Hazard
import com.quadalor.sideactionsaloon.games.MatchPlaySideGame
import com.quadalor.sideactionsaloon.games.NassauGame
import com.quadalor.sideactionsaloon.games.NassauPress
import com.quadalor.sideactionsaloon.games.defaultHammerTeams
import com.quadalor.sideactionsaloon.games.defaultNassauTeams
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/** Host-side interactive controls for every selected side game, per hole. */
@Composable
fun HostGameControls(round: Round, hole: Int, onUpdate: (GameState) -> Unit) {
    // Raw game names for which GameType.fromRaw gives null are dropped, so unknown entries get no
    // card.
    val selected = round.selectedGames.mapNotNull { GameType.fromRaw(it) }
    val gs = round.gameState
    val par = round.par(hole)
    val playerCount = round.players.size

    // Wolf and Banker need at least three players. The gate also keeps WolfControls and
    // bankerIndexFor from taking a modulo of zero or reading players[0] from an empty list.
    if (GameType.WOLF_CLASSIC in selected && playerCount >= 3)
        // Both the stored partner and whether the hole has an entry are passed, because a stored
        // null means the wolf went alone, while a missing key means no choice yet, and a map
        // lookup returns null in both cases.
        WolfControls("Wolf Classic", round, hole, gs.wolfClassicPartners[hole], gs.wolfClassicPartners.containsKey(hole)) {
            // Each pick overwrites the hole's entry. Tapping the same chip again keeps it and does
            // not clear it.
            onUpdate(gs.copy(wolfClassicPartners = gs.wolfClassicPartners + (hole to it)))
        }
    if (GameType.WOLF_SCOTCH in selected && playerCount >= 3)
        WolfControls("Wolf Scotch", round, hole, gs.wolfScotchPartners[hole], gs.wolfScotchPartners.containsKey(hole)) {
            onUpdate(gs.copy(wolfScotchPartners = gs.wolfScotchPartners + (hole to it)))
        }
    if (GameType.BANKER in selected && playerCount >= 3) BankerControls(round, hole, onUpdate)
    if (GameType.HAMMER in selected) HammerControls(round, hole, onUpdate)
    if (GameType.NASSAU in selected) NassauControls(round, hole, onUpdate)
    if (GameType.MATCH_PLAY in selected) MatchPlayControls(round, hole, onUpdate)
    // Greenies and Closest to Pin are offered only on par-3 holes, going by round.par.
    if (GameType.GREENIES in selected && par == 3) {
        // The hole's set gains or loses the tapped player index. Unlike the Landmines helper, the
        // hole key is kept even when the set becomes empty.
        ToggleControls("Greenies — hit the green", round, gs.greenies[hole].orEmpty()) { pick ->
            onUpdate(gs.copy(greenies = gs.greenies + (hole to gs.greenies[hole].orEmpty().toggle(pick))))
        }
    }
    if (GameType.SANDIES in selected) {
        ToggleControls("Sandies — up & down from sand", round, gs.sandies[hole].orEmpty()) { pick ->
            onUpdate(gs.copy(sandies = gs.sandies + (hole to gs.sandies[hole].orEmpty().toggle(pick))))
        }
    }
    if (GameType.CLOSEST_TO_PIN in selected && par == 3) {
        // Tapping the current holder clears the hole. Example: closestToPin is {5: 2}, and tapping
        // player 2 on hole 5 removes key 5, while tapping player 1 sets {5: 1}.
        SingleSelectControls("Closest to Pin", round, gs.closestToPin[hole]) { pick ->
            onUpdate(gs.copy(closestToPin = if (gs.closestToPin[hole] == pick) gs.closestToPin - hole else gs.closestToPin + (hole to pick)))
        }
    }
    // These four take gs directly rather than re-reading round.gameState, so their helpers build
    // on the same snapshot the caller passed.
    if (GameType.LANDMINES in selected) LandminesControls(round, hole, gs, onUpdate)
    if (GameType.DOTS in selected) DotsControls(round, hole, gs, onUpdate)
    if (GameType.BINGO_BANGO_BONGO in selected) BingoControls(round, hole, gs, onUpdate)
    if (GameType.CHAOS_CARD in selected) ChaosControls(round, hole, gs, onUpdate)
}

/**
 * Set membership flip: present indices are removed, absent ones added.
 */
private fun Set<Int>.toggle(p: Int) = if (p in this) this - p else this + p

@Composable
private fun ControlCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Shared card frame used by every game panel: a full-width tinted surface with a gold title
    // above the caller's content column.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(title, color = SaloonGold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

@Composable
private fun WolfControls(
    title: String, round: Round, hole: Int, partner: Int?,
    decided: Boolean, onPick: (Int?) -> Unit,
) {
    // The wolf rotates by hole. With four players, hole 1 gives player 0, hole 4 gives player 3,
    // and hole 5 wraps back to player 0. The wolf is left out of the partner chips.
    val wolf = (hole - 1) % round.players.size
    ControlCard("$title — Wolf: ${round.players[wolf].name}") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            round.players.forEachIndexed { i, p ->
                if (i != wolf) {
                    // Highlighting needs decided, so an undecided hole, whose lookup also yields
                    // null, does not show "Alone" as picked.
                    FilterChip(
                        selected = decided && partner == i,
                        onClick = { onPick(i) },
                        label = { Text(p.name, fontSize = 11.sp) },
                    )
                }
            }
            // A null partner means the wolf goes alone.
            FilterChip(
                selected = decided && partner == null,
                onClick = { onPick(null) },
                label = { Text("Alone", fontSize = 11.sp) },
            )
        }
    }
}

@Composable
private fun ToggleControls(title: String, round: Round, selected: Set<Int>, onToggle: (Int) -> Unit) {
    ControlCard(title) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            round.players.forEachIndexed { i, p ->
                FilterChip(
                    selected = i in selected,
                    onClick = { onToggle(i) },
                    label = { Text(p.name, fontSize = 11.sp) },
                )
            }
        }
    }
}

@Composable
private fun SingleSelectControls(title: String, round: Round, selected: Int?, onSelect: (Int) -> Unit) {
    ControlCard(title) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            round.players.forEachIndexed { i, p ->
                FilterChip(
                    selected = selected == i,
                    onClick = { onSelect(i) },
                    label = { Text(p.name, fontSize = 11.sp) },
                )
            }
        }
    }
}

@Composable
private fun BankerControls(round: Round, hole: Int, onUpdate: (GameState) -> Unit) {
    val gs = round.gameState
    val banker = gs.banker
    // Who banks is worked out fresh on each composition by bankerIndexFor, and the banker gets no
    // bet row.
    val bankerIdx = bankerIndexFor(round, hole)
    ControlCard("Banker — ${round.players[bankerIdx].name} banks") {
        for (p in round.players.indices) {
            if (p == bankerIdx) continue
            // A player with no stored bet for this hole starts at the minimum bet.
            val bet = banker.holeBets[hole]?.get(p) ?: banker.minBet
            // The clamp keeps the shown value and both steps inside the allowed range even if a
            // stored bet lies outside it. coerceIn throws if minBet exceeds maxBet.
            val clamped = bet.coerceIn(banker.minBet, banker.maxBet)
            val pressed = banker.holePresses[hole]?.get(p) ?: false
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(round.players[p].name, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
                // Steps are one unit from the clamped value and are clamped again. Example: min 2,
                // max 10, stored 12 shows $10; + stays at 10 and − stores 9.
                MiniStep("−") { onUpdate(gs.copy(banker = banker.setBet(hole, p, (clamped - 1.0).coerceAtLeast(banker.minBet)))) }
                // toInt truncates, so a fractional bet such as 7.5 shows as $7.
                Text("$${clamped.toInt()}", Modifier.width(44.dp), color = SaloonGold, fontWeight = FontWeight.Bold)
                MiniStep("+") { onUpdate(gs.copy(banker = banker.setBet(hole, p, (clamped + 1.0).coerceAtMost(banker.maxBet)))) }
                Spacer(Modifier.width(8.dp))
                // The press flag is stored per hole and per player. Turning it off writes false
                // rather than removing the entry.
                FilterChip(
                    selected = pressed,
                    onClick = { onUpdate(gs.copy(banker = banker.setPress(hole, p, !pressed))) },
                    label = { Text("Press 1st 9", fontSize = 11.sp) },
                )
            }
        }
        // The banker's own back-nine press is a single flag per hole, kept apart from the players'
        // presses.
        val pressBack = banker.bankerPressBack[hole] ?: false
        FilterChip(
            selected = pressBack,
            onClick = { onUpdate(gs.copy(banker = banker.copy(bankerPressBack = banker.bankerPressBack + (hole to !pressBack)))) },
            label = { Text("Banker presses back 9", fontSize = 11.sp) },
        )
    }
}

@Composable
private fun HammerControls(round: Round, hole: Int, onUpdate: (GameState) -> Unit) {
    val gs = round.gameState
    val h = gs.hammer
    // Stored hammer teams are used when at least one of them has members. Otherwise the defaults
    // for the player count are shown but not saved here.
    val (t1, t2) = if (h.team1.isNotEmpty() || h.team2.isNotEmpty()) h.team1 to h.team2
        else defaultHammerTeams(round.players.size)
    val hs = h.holeStates[hole]
    // The stake starts at baseStake, and each Hammer tap doubles whatever is current: base 5
    // becomes 10, then 20. Any recorded fold is carried over.
    val stake = hs?.currentStake ?: h.baseStake
    ControlCard("Hammer — stake $${stake.toInt()}") {
        Text("Team 1: ${teamNames(round, t1)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Text("Team 2: ${teamNames(round, t2)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            AssistChip(
                onClick = { onUpdate(gs.copy(hammer = h.setHole(hole, HammerHoleState(stake * 2, hs?.foldedTeam)))) },
                label = { Text("🔨 Hammer!", fontSize = 12.sp) },
            )
            // A fold records the team as 0 for T1 or 1 for T2, keeps the current stake, and
            // replaces any earlier fold on this hole.
            AssistChip(
                onClick = { onUpdate(gs.copy(hammer = h.setHole(hole, HammerHoleState(stake, foldedTeam = 0)))) },
                label = { Text("T1 folds", fontSize = 12.sp) },
            )
            AssistChip(
                onClick = { onUpdate(gs.copy(hammer = h.setHole(hole, HammerHoleState(stake, foldedTeam = 1)))) },
                label = { Text("T2 folds", fontSize = 12.sp) },
            )
        }
        if (hs != null) {
            // Reset removes the hole's entry, so the stake falls back to baseStake and the fold is
            // cleared.
            TextButton(onClick = { onUpdate(gs.copy(hammer = h.copy(holeStates = h.holeStates - hole))) }) {
                Text("Reset hole", fontSize = 12.sp)
            }
        }
    }
}

/**
 * Indices past the end of the player list show as "?" instead of throwing.
 */
private fun teamNames(round: Round, idx: List<Int>) = idx.joinToString(" & ") { round.players.getOrNull(it)?.name ?: "?" }

@Composable
private fun NassauControls(round: Round, hole: Int, onUpdate: (GameState) -> Unit) {
    val gs = round.gameState
    val nassau = gs.nassau
    val (t1, t2) = if (nassau.team1.isNotEmpty() && nassau.team2.isNotEmpty()) nassau.team1 to nassau.team2
        else defaultNassauTeams(round.players.size)
    // Standings are recomputed from the round's scores on every composition. The back nine is only
    // shown when the round has at least ten holes. A positive result means Team 1 is ahead, going
    // by nassauUp.
    val frontUp = NassauGame(1.0).standing(round, 1..9)
    val backUp = if (round.holeCount >= 10) NassauGame(1.0).standing(round, 10..18) else null
    ControlCard("Nassau — ${nassauUp(frontUp)} (front)${backUp?.let { " · ${nassauUp(it)} (back)" } ?: ""}") {
        Text("Team 1: ${teamNames(round, t1)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Text("Team 2: ${teamNames(round, t2)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            AssistChip(
                onClick = { onUpdate(gs.copy(nassau = nassau.copy(team1 = t1, team2 = t2, presses = nassau.presses + NassauPress(0, hole)))) },
                label = { Text("Press T1", fontSize = 12.sp) },
            )
            AssistChip(
                onClick = { onUpdate(gs.copy(nassau = nassau.copy(team1 = t1, team2 = t2, presses = nassau.presses + NassauPress(1, hole)))) },
                label = { Text("Press T2", fontSize = 12.sp) },
            )
        }
        if (nassau.presses.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            nassau.presses.forEachIndexed { i, p -> Text("Press ${i + 1}: T${p.side + 1} from hole ${p.startHole} (to ${p.segmentEnd})", color = MaterialTheme.colorScheme.onSurface.copy(0.7f), fontSize = 12.sp) }
            // Undo removes only the most recently appended press, whatever hole it started on.
            TextButton(onClick = { onUpdate(gs.copy(nassau = nassau.copy(presses = nassau.presses.dropLast(1)))) }) {
                Text("Undo last press", fontSize = 12.sp)
            }
        }
    }
}

/**
 * Formats a signed lead: 2 gives "T1 2 up", −3 gives "T2 3 up", 0 gives "All square".
 */
private fun nassauUp(up: Int) = when {
    up > 0 -> "T1 $up up"
    up < 0 -> "T2 ${-up} up"
    else -> "All square"
}

@Composable
private fun MatchPlayControls(round: Round, hole: Int, onUpdate: (GameState) -> Unit) {
    val gs = round.gameState
    val m = gs.matchPlay
    val (t1, t2) = if (m.team1.isNotEmpty() && m.team2.isNotEmpty()) m.team1 to m.team2
        else defaultNassauTeams(round.players.size)
    // Match play is scored over the whole round, holes 1 through holeCount, rather than in nines.
    val up = MatchPlaySideGame(1.0).standing(round, 1..round.holeCount)
    val head = when {
        up > 0 -> "T1 $up up"
        up < 0 -> "T2 ${-up} up"
        else -> "All square"
    }
    ControlCard("Match Play — $head") {
        Text("Team 1: ${teamNames(round, t1)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Text("Team 2: ${teamNames(round, t2)}", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // A selected chip means the player is on Team 1. Tapping moves them to Team 2 or back.
        // Example: t1 [0,1], t2 [2,3]; tapping player 2 gives t1 [0,1,2] and t2 [3]. This stores
        // the teams, so defaults become stored teams on the first tap.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            round.players.forEachIndexed { i, p ->
                val onTeam1 = i in t1
                FilterChip(
                    selected = onTeam1,
                    onClick = {
                        val newT1 = if (onTeam1) t1 - i else t1 + i
                        val newT2 = if (onTeam1) t2 + i else t2 - i
                        onUpdate(gs.copy(matchPlay = m.copy(team1 = newT1, team2 = newT2)))
                    },
                    label = { Text(p.name, fontSize = 11.sp) },
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            AssistChip(
                onClick = { onUpdate(gs.copy(matchPlay = m.copy(team1 = t1, team2 = t2, presses = m.presses + NassauPress(0, hole)))) },
                label = { Text("Press T1", fontSize = 12.sp) },
            )
            AssistChip(
                onClick = { onUpdate(gs.copy(matchPlay = m.copy(team1 = t1, team2 = t2, presses = m.presses + NassauPress(1, hole)))) },
                label = { Text("Press T2", fontSize = 12.sp) },
            )
        }
        if (m.presses.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            // Match-play presses have no segment end and always run to the last hole.
            m.presses.forEachIndexed { i, p -> Text("Press ${i + 1}: T${p.side + 1} from hole ${p.startHole} (to the end)", color = MaterialTheme.colorScheme.onSurface.copy(0.7f), fontSize = 12.sp) }
            TextButton(onClick = { onUpdate(gs.copy(matchPlay = m.copy(presses = m.presses.dropLast(1)))) }) {
                Text("Undo last press", fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun LandminesControls(round: Round, hole: Int, gs: GameState, onUpdate: (GameState) -> Unit) {
    ControlCard("Landmines — hazards") {
        round.players.forEachIndexed { i, p ->
            Text(p.name, Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Missing hole or player entries read as no hazards, which fits the pruning done
                // in toggleHazard.
                val hazards = gs.landminesHazards[hole]?.get(i).orEmpty()
                // Every Hazard value is offered to every player, and each chip toggles one of them
                // independently.
                Hazard.entries.forEach { hz ->
                    FilterChip(
                        selected = hz in hazards,
                        onClick = { onUpdate(toggleHazard(gs, hole, i, hz)) },
                        label = { Text(hz.name, fontSize = 11.sp) },
                    )
                }
            }
        }
    }
}

@Composable
private fun DotsControls(round: Round, hole: Int, gs: GameState, onUpdate: (GameState) -> Unit) {
    ControlCard("DOTS — achievements") {
        round.players.forEachIndexed { i, p ->
            Text(p.name, Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Same per-player layout as Landmines, with pruning done by toggleDot.
                val dots = gs.dotsAchievements[hole]?.get(i).orEmpty()
                DotAchievement.entries.forEach { dot ->
                    FilterChip(
                        selected = dot in dots,
                        onClick = { onUpdate(toggleDot(gs, hole, i, dot)) },
                        label = { Text(dot.name, fontSize = 11.sp) },
                    )
                }
            }
        }
    }
}

@Composable
private fun BingoControls(round: Round, hole: Int, gs: GameState, onUpdate: (GameState) -> Unit) {
    // A hole with no stored entry starts from a default BingoTriple.
    val triple = gs.bingoBangoBongo[hole] ?: BingoTriple()
    ControlCard("Bingo Bango Bongo") {
        // Each row edits one field and copies the other two from the same triple, so setting Bango
        // keeps the Bingo and Bongo picks.
        BingoRow("Bingo (first on green)", round, triple.bingo) { onUpdate(setBingo(gs, hole, triple.copy(bingo = it))) }
        BingoRow("Bango (closest)", round, triple.bango) { onUpdate(setBingo(gs, hole, triple.copy(bango = it))) }
        BingoRow("Bongo (first in)", round, triple.bongo) { onUpdate(setBingo(gs, hole, triple.copy(bongo = it))) }
    }
}

@Composable
private fun BingoRow(label: String, round: Round, selected: Int?, onSelect: (Int?) -> Unit) {
    Text(label, Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.onSurface.copy(0.7f), fontSize = 12.sp)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        round.players.forEachIndexed { i, p ->
            FilterChip(
                selected = selected == i,
                onClick = { onSelect(if (selected == i) null else i) },
                label = { Text(p.name, fontSize = 11.sp) },
            )
        }
    }
}

@Composable
private fun ChaosControls(round: Round, hole: Int, gs: GameState, onUpdate: (GameState) -> Unit) {
    val card = gs.chaos.assignments[hole]
    // Only cards in the SKILL_CHALLENGE category can be assigned from here.
    val skillCards = ChaosCardType.entries.filter { it.category == ChaosCategory.SKILL_CHALLENGE }
    ControlCard("Chaos Card — assign to this hole") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            skillCards.forEach { c ->
                FilterChip(
                    selected = card == c,
                    onClick = { onUpdate(setChaosCard(gs, hole, if (card == c) null else c)) },
                    label = { Text(c.name, fontSize = 11.sp) },
                )
            }
        }
        // What follows depends on the card. GREENIE_BLITZ allows several players, no card or
        // TWO_BALL shows nothing, and every other skill card takes a single winner.
        when (card) {
            ChaosCardType.GREENIE_BLITZ -> {
                Text("Hit green + birdie:", Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurface.copy(0.7f), fontSize = 12.sp)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val hits = gs.chaos.greenieBlitzHits[hole].orEmpty()
                    round.players.forEachIndexed { i, p ->
                        FilterChip(
                            selected = i in hits,
                            onClick = { onUpdate(toggleBlitz(gs, hole, i)) },
                            label = { Text(p.name, fontSize = 11.sp) },
                        )
                    }
                }
            }
            null, ChaosCardType.TWO_BALL -> {}
            else -> {
                Text("Winner:", Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurface.copy(0.7f), fontSize = 12.sp)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    round.players.forEachIndexed { i, p ->
                        FilterChip(
                            selected = gs.chaos.skillWinners[hole] == i,
                            onClick = { onUpdate(setChaosWinner(gs, hole, i)) },
                            label = { Text(p.name, fontSize = 11.sp) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MiniStep(label: String, onClick: () -> Unit) {
    // A fixed 36dp square with no content padding, so the one-character label fits.
    OutlinedButton(onClick, Modifier.size(36.dp), contentPadding = PaddingValues(0.dp)) {
        Text(label, color = SaloonGold, fontSize = 18.sp)
    }
}

// ── small helpers ─────────────────────────────────────────────────────────

private fun bankerIndexFor(round: Round, hole: Int): Int {
    // An explicit override for the hole always wins. Hole 1 otherwise goes to player 0.
    val ov = round.gameState.banker.bankerOverride[hole]
    if (ov != null) return ov
    if (hole == 1) return 0
    val prev = hole - 1
    // When the previous hole is unscored, the bank rotates. Example: with four players and hole 5
    // unscored, hole 6 goes to player 5 % 4 = 1.
    return if (!round.holeIsScored(prev)) (prev % round.players.size)
        else {
            // After a scored hole, the lowest net score on that hole banks next, and indexOf sends
            // a tie to the lowest index. Example: scores [4, 3, 3] give player 1.
            val scores = round.players.indices.map { round.netScore(prev, it) }
            scores.indexOf(scores.min()).coerceAtLeast(0)
        }
}

/**
 * Merges one player's bet into the hole's bet map and leaves the other players' bets on that hole
 * untouched.
 */
private fun BankerState.setBet(hole: Int, p: Int, amt: Double) =
    copy(holeBets = holeBets + (hole to holeBets[hole].orEmpty() + (p to amt)))

private fun BankerState.setPress(hole: Int, p: Int, on: Boolean) =
    copy(holePresses = holePresses + (hole to holePresses[hole].orEmpty() + (p to on)))

/**
 * Replaces the hole's whole state, so callers must carry over any field they want to keep.
 */
private fun HammerState.setHole(hole: Int, s: HammerHoleState) = copy(holeStates = holeStates + (hole to s))

/**
 * Flips one hazard for one player, then removes the player's entry when the set is empty and the
 * hole's entry when no player is left. Absent keys therefore always mean no hazards.
 */
internal fun toggleHazard(gs: GameState, hole: Int, player: Int, hz: Hazard): GameState {
    val byPlayer = gs.landminesHazards[hole].orEmpty()
    val cur = byPlayer[player].orEmpty()
    val next = if (hz in cur) cur - hz else cur + hz
    val newByPlayer = if (next.isEmpty()) byPlayer - player else byPlayer + (player to next)
    val newAll = if (newByPlayer.isEmpty()) gs.landminesHazards - hole else gs.landminesHazards + (hole to newByPlayer)
    return gs.copy(landminesHazards = newAll)
}

/**
 * Same toggle-and-prune pattern as toggleHazard, applied to the DOTS achievement map.
 */
internal fun toggleDot(gs: GameState, hole: Int, player: Int, dot: DotAchievement): GameState {
    val byPlayer = gs.dotsAchievements[hole].orEmpty()
    val cur = byPlayer[player].orEmpty()
    val next = if (dot in cur) cur - dot else cur + dot
    val newByPlayer = if (next.isEmpty()) byPlayer - player else byPlayer + (player to next)
    val newAll = if (newByPlayer.isEmpty()) gs.dotsAchievements - hole else gs.dotsAchievements + (hole to newByPlayer)
    return gs.copy(dotsAchievements = newAll)
}

private fun setBingo(gs: GameState, hole: Int, triple: BingoTriple): GameState {
    // A triple with no picks removes the hole's key instead of storing an all-null entry.
    val empty = triple.bingo == null && triple.bango == null && triple.bongo == null
    return gs.copy(bingoBangoBongo = if (empty) gs.bingoBangoBongo - hole else gs.bingoBangoBongo + (hole to triple))
}

/**
 * Assigning a card, including a different one, keeps the hole's winner and blitz hits. Only
 * clearing it with null removes them along with the assignment.
 */
internal fun setChaosCard(gs: GameState, hole: Int, card: ChaosCardType?): GameState {
    val newAssign = if (card == null) gs.chaos.assignments - hole else gs.chaos.assignments + (hole to card)
    return gs.copy(chaos = gs.chaos.copy(
        assignments = newAssign,
        skillWinners = if (card == null) gs.chaos.skillWinners - hole else gs.chaos.skillWinners,
        greenieBlitzHits = if (card == null) gs.chaos.greenieBlitzHits - hole else gs.chaos.greenieBlitzHits,
    ))
}

internal fun setChaosWinner(gs: GameState, hole: Int, p: Int): GameState {
    // Picking the current winner again clears the hole. Picking anyone else replaces the winner.
    val newWinners = if (gs.chaos.skillWinners[hole] == p) gs.chaos.skillWinners - hole else gs.chaos.skillWinners + (hole to p)
    return gs.copy(chaos = gs.chaos.copy(skillWinners = newWinners))
}

internal fun toggleBlitz(gs: GameState, hole: Int, p: Int): GameState {
    val cur = gs.chaos.greenieBlitzHits[hole].orEmpty()
    // Toggles the player's blitz hit and removes the hole's key once the set is empty.
    val next = if (p in cur) cur - p else cur + p
    val newHits = if (next.isEmpty()) gs.chaos.greenieBlitzHits - hole else gs.chaos.greenieBlitzHits + (hole to next)
    return gs.copy(chaos = gs.chaos.copy(greenieBlitzHits = newHits))
}
