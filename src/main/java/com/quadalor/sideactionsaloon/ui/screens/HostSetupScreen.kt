/*
 * Collects a round's setup in remembered Compose state (players, handicaps, scoring mode, holes,
 * course, side games with stakes, a stake multiplier and an optional group format) and turns it
 * into a Round plus an optional GroupGameConfig. Validity flags are recomputed on every
 * recomposition and gate the start button. The start button's click handler and the paywall's
 * unlock callback both build through buildRound and buildGroupConfig and hand the results, with
 * the live-sharing choice, to onStart. Course search and the paywall are shown by returning early
 * in place of the form, so all form state stays remembered underneath.
 */
package com.quadalor.sideactionsaloon.ui.screens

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.games.BankerState
import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.games.HammerState
import com.quadalor.sideactionsaloon.games.MatchPlayState
import com.quadalor.sideactionsaloon.games.NassauState
import com.quadalor.sideactionsaloon.games.defaultHammerTeams
import com.quadalor.sideactionsaloon.games.defaultNassauTeams
import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.CourseFactory
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.HoleSelection
import com.quadalor.sideactionsaloon.models.LiveSharingCopy
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.RoundOptions
import com.quadalor.sideactionsaloon.models.STAKE_MULTIPLIER_CUSTOM
import com.quadalor.sideactionsaloon.models.ScoringMode
import com.quadalor.sideactionsaloon.models.generateRoundInviteCode
import com.quadalor.sideactionsaloon.models.holeOptionsFor
import com.quadalor.sideactionsaloon.models.reconcileHoles
import com.quadalor.sideactionsaloon.models.resolveStakeMultiplier
import com.quadalor.sideactionsaloon.models.scaledGroupBuyIn
import com.quadalor.sideactionsaloon.models.selectionRequiresPremium
import com.quadalor.sideactionsaloon.services.HandicapCalculator
import com.quadalor.sideactionsaloon.services.UnlockManager
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/** Host setup: players, scoring, holes, course, games, stakes and an optional
 *  group format, then starts the round (or shows the paywall when needed). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostSetupScreen(
    unlock: UnlockManager,
    onStart: (Round, liveSharing: Boolean, GroupGameConfig?) -> Unit,
    onCancel: () -> Unit,
) {
    var playerCount by remember { mutableStateOf(2) }
    var groupType by remember { mutableStateOf<GroupGameType?>(null) }
    var buyIn by remember { mutableStateOf("10") }
    // Index into the three four-player pairings shown under TEAMS, matched by buildGroupConfig: 0
    // is players 0&1 v 2&3, 1 is 0&2 v 1&3, 2 is 0&3 v 1&2.
    var teamPairing by remember { mutableStateOf(0) } // 0: 0&1 v 2&3
    var showPaywall by remember { mutableStateOf(false) }
    // Always four slots whatever playerCount is, so lowering and raising the count keeps typed
    // names; only the first playerCount entries are read.
    val names = remember { mutableStateListOf("", "", "", "") }
    val handicaps = remember { mutableStateListOf("", "", "", "") }
    var netScoring by remember { mutableStateOf(false) }
    var holes by remember { mutableStateOf(18) }
    var liveSharing by remember { mutableStateOf(LiveSharingCopy.DEFAULT_LIVE) }
    var chosenCourse by remember { mutableStateOf<Course?>(null) }
    var showCourseSearch by remember { mutableStateOf(false) }
    // Holds one of the chip values or STAKE_MULTIPLIER_CUSTOM; when custom, customStake supplies
    // the amount and resolveStakeMultiplier combines the two.
    var stakeChoice by remember { mutableStateOf("1") } // "1" / "2" / "5" / "custom"
    var customStake by remember { mutableStateOf("") }

    // One GameChoice per hostable game holding its type, selected flag and stake text; only Skins
    // starts selected. Elements are replaced with copies on edit, never mutated, so the state list
    // notices the change.
    val games = remember {
        mutableStateListOf(
            GameChoice(GameType.SKINS, true, "1"),
            GameChoice(GameType.DOTS, false, "0.25"),
            GameChoice(GameType.SIXES, false, "2"),
            GameChoice(GameType.NASSAU, false, "5"),
            GameChoice(GameType.NINES, false, "1"),
            GameChoice(GameType.WOLF_CLASSIC, false, "1"),
            GameChoice(GameType.WOLF_SCOTCH, false, "5"),
            GameChoice(GameType.BANKER, false, "1"),
            GameChoice(GameType.HAMMER, false, "20"),
            GameChoice(GameType.GREENIES, false, "1"),
            GameChoice(GameType.SANDIES, false, "1"),
            GameChoice(GameType.CLOSEST_TO_PIN, false, "1"),
            GameChoice(GameType.LANDMINES, false, "1"),
            GameChoice(GameType.BINGO_BANGO_BONGO, false, "1"),
            GameChoice(GameType.CHAOS_CARD, false, "1"),
            GameChoice(GameType.MATCH_PLAY, false, "5"),
            GameChoice(GameType.VEGAS, false, "1"),
        )
    }

    // Derived values below are recomputed on every recomposition from the current state rather
    // than stored.
    val stakeMultiplier = resolveStakeMultiplier(stakeChoice, customStake)
    // Only the visible player slots must be non-blank; leftover text in hidden slots is ignored.
    val allNamed = (0 until playerCount).all { names[it].isNotBlank() }
    val selectedGames = games.filter { it.selected }
    // A selected game is unavailable when playerCount falls outside its min/max, e.g. a game with
    // minPlayers 3 selected while 2 players are chosen.
    val unavailable = selectedGames.filter {
        playerCount < it.type.minPlayers || playerCount > it.type.maxPlayers
    }
    val hasGroupType = groupType != null
    // Two-team group formats other than MATCH_PLAY need exactly four players; MATCH_PLAY with 2 or
    // 3 players falls back to head-to-head in buildGroupConfig. With no group type this is false.
    val teamMismatch = groupType?.let { it.isTwoTeam && groupType != GroupGameType.MATCH_PLAY && playerCount != 4 } ?: false
    // A group format alone is enough to start, even with no side game selected.
    val canStartCore = allNamed && (selectedGames.isNotEmpty() || hasGroupType) &&
        unavailable.isEmpty() && !teamMismatch
    // Decides whether starting needs premium; the button combines it with unlock.hasFullAccess to
    // choose between the paywall and starting directly.
    val needsPremium = selectionRequiresPremium(selectedGames.map { it.type }, hasGroupType)

    // Returning here replaces the form with course search; the remember calls above still ran, so
    // picks survive the detour. Picking a course re-derives holes through reconcileHoles from its
    // hole count.
    if (showCourseSearch) {
        CourseSearchScreen(
            onCourseSelected = {
                chosenCourse = it
                holes = reconcileHoles(it.holeCount, holes)
                showCourseSearch = false
            },
            onCancel = { showCourseSearch = false },
        )
        return
    }

    // onUnlocked closes the paywall and starts with the same build as the start button; onUseFree
    // only closes it, leaving the host on the form to change the selection.
    if (showPaywall) {
        PaywallScreen(
            unlock = unlock,
            playerCount = playerCount,
            onUnlocked = {
                showPaywall = false
                val round = buildRound(
                    playerCount, names, handicaps, netScoring, holes, games, chosenCourse, stakeMultiplier,
                )
                onStart(round, liveSharing, buildGroupConfig(stakeMultiplier, groupType, playerCount, teamPairing, buyIn))
            },
            onUseFree = { showPaywall = false },
        )
        return
    }

    Column(
        Modifier.fillMaxSize().padding(20.dp).verticalScroll(rememberScrollState()),
    ) {
        Text("Host a Round", color = SaloonGold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))

        Label("Players")
        SegmentedInts(listOf(2, 3, 4), playerCount) { playerCount = it }
        Spacer(Modifier.height(10.dp))

        // One row per visible player; the handicap field appears beside the name only in net
        // scoring.
        for (i in 0 until playerCount) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = names[i], onValueChange = { names[i] = it },
                    modifier = Modifier.weight(1f), label = { Text("Player ${i + 1}") },
                    singleLine = true,
                    colors = goldFieldColors(),
                )
                if (netScoring) {
                    Spacer(Modifier.width(8.dp))
                    // Input keeps only digits and dots; text that still doesn't parse becomes a
                    // null handicap index in buildRound.
                    OutlinedTextField(
                        value = handicaps[i],
                        onValueChange = { handicaps[i] = it.filter { c -> c.isDigit() || c == '.' } },
                        modifier = Modifier.width(90.dp), label = { Text("HCP") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        colors = goldFieldColors(),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
        }

        Spacer(Modifier.height(12.dp))
        Label("Scoring")
        Row(verticalAlignment = Alignment.CenterVertically) {
            FilterChip(selected = !netScoring, onClick = { netScoring = false }, label = { Text("Gross") })
            Spacer(Modifier.width(8.dp))
            FilterChip(selected = netScoring, onClick = { netScoring = true }, label = { Text("Net") })
        }
        Spacer(Modifier.height(12.dp))
        Label("Holes")
        // The hole choices come from holeOptionsFor, given null when no course is chosen.
        val courseHoles = chosenCourse?.holeCount
        SegmentedInts(holeOptionsFor(courseHoles), holes) { holes = it }
        // Shown only for a chosen course with fewer than 18 holes.
        if (courseHoles != null && courseHoles < 18) {
            Text(
                "This course has $courseHoles holes — the round plays all of them.",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        Spacer(Modifier.height(12.dp))
        Label("Course")
        Surface(
            onClick = { showCourseSearch = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // A local copy of the delegated state so the null checks below can smart-cast; a
                // by-delegated var cannot be smart-cast.
                val chosenCourse = chosenCourse
                Column(Modifier.weight(1f)) {
                    Text(
                        chosenCourse?.name ?: "Quick Round (generic par 72)",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        chosenCourse?.location?.takeIf { it.isNotBlank() } ?: "Tap to search golfcourseapi",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    )
                }
                Text("Find ▸", color = SaloonGold, fontWeight = FontWeight.SemiBold)
            }
        }
        // Clearing the course also re-derives holes through reconcileHoles with no course hole
        // count.
        if (chosenCourse != null) {
            TextButton(
                onClick = {
                    chosenCourse = null
                    holes = reconcileHoles(null, holes)
                },
            ) { Text("✕ Clear course") }
        }

        Spacer(Modifier.height(12.dp))
        Label("Games")
        // The checkbox writes a copied GameChoice back at the same index; the stake field below
        // does the same for the filtered stake text.
        games.forEachIndexed { index, choice ->
            Surface(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = choice.selected,
                        onCheckedChange = { games[index] = choice.copy(selected = it) },
                        colors = CheckboxDefaults.colors(checkedColor = SaloonGold),
                    )
                    Column(Modifier.weight(1f)) {
                        Text(
                            "${choice.type.chipEmoji}  ${choice.type.displayName}",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            choice.type.description,
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                        )
                    }
                    // The stake field shows only while selected; an unselected game keeps its
                    // stake text for when it is re-selected.
                    if (choice.selected) {
                        OutlinedTextField(
                            value = choice.stake,
                            onValueChange = {
                                games[index] = choice.copy(
                                    stake = it.filter { c -> c.isDigit() || c == '.' },
                                )
                            },
                            modifier = Modifier.width(96.dp), label = { Text("Stake") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = goldFieldColors(),
                        )
                    }
                }
            }
        }
        // Lists the games counted in unavailable; while any are listed, canStartCore is false.
        if (unavailable.isNotEmpty()) {
            Text(
                unavailable.joinToString(", ") { it.type.displayName } +
                    " need a different player count (Nines is 3 only; Wolf/Banker need 3+).",
                color = MaterialTheme.colorScheme.error, fontSize = 12.sp,
            )
        }
        Text(
            "All 17 games are hostable. Per-hole controls (partner picks, bets, " +
                "hazards, achievements, chaos cards) appear on the scoring screen.",
            Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f), fontSize = 11.sp,
        )

        Spacer(Modifier.height(16.dp)); Label("STAKE MULTIPLIER")
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each chip stores its value in stakeChoice; the custom chip reveals the amount field
            // below.
            listOf("1" to "×1", "2" to "×2", "5" to "×5", STAKE_MULTIPLIER_CUSTOM to "Custom").forEach { (value, label) ->
                FilterChip(selected = stakeChoice == value, onClick = { stakeChoice = value }, label = { Text(label) },
                    modifier = Modifier.padding(end = 8.dp))
            }
        }
        if (stakeChoice == STAKE_MULTIPLIER_CUSTOM) {
            Spacer(Modifier.height(6.dp))
            OutlinedTextField(
                value = customStake,
                onValueChange = { customStake = it.filter { c -> c.isDigit() || c == '.' } },
                modifier = Modifier.width(120.dp), label = { Text("Amount") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                colors = goldFieldColors(),
            )
        }
        Text("Scales every game's bet for this round.", Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f), fontSize = 11.sp)

        Spacer(Modifier.height(16.dp)); Label("GROUP FORMAT (optional · premium)")
        // Tapping the selected format deselects it (groupType back to null). The single buyIn
        // string is shared by all formats and is shown under whichever is selected.
        GroupGameType.entries.forEach { type ->
            val selected = groupType == type
            Surface(
                onClick = { groupType = if (selected) null else type },
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                color = if (selected) SaloonGold.copy(alpha = 0.18f) else MaterialTheme.colorScheme.surface,
            ) { Column(Modifier.padding(12.dp)) {
                Text(type.rawValue, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                if (selected) {
                    OutlinedTextField(
                        value = buyIn,
                        onValueChange = { buyIn = it.filter { c -> c.isDigit() || c == '.' } },
                        modifier = Modifier.width(120.dp), label = { Text("Buy-in") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                        colors = goldFieldColors(),
                    )
                }
            } }
        }
        // The pairing picker appears only for two-team formats with four players; blank names
        // display as P1 to P4. The !! is needed because groupType is a delegated var and can't be
        // smart-cast.
        if (groupType != null && groupType!!.isTwoTeam && playerCount == 4) {
            Spacer(Modifier.height(6.dp)); Label("TEAMS")
            arrayOf(
                "${names[0].ifBlank { "P1" }} & ${names[1].ifBlank { "P2" }} v ${names[2].ifBlank { "P3" }} & ${names[3].ifBlank { "P4" }}",
                "${names[0].ifBlank { "P1" }} & ${names[2].ifBlank { "P3" }} v ${names[1].ifBlank { "P2" }} & ${names[3].ifBlank { "P4" }}",
                "${names[0].ifBlank { "P1" }} & ${names[3].ifBlank { "P4" }} v ${names[1].ifBlank { "P2" }} & ${names[2].ifBlank { "P3" }}",
            ).forEachIndexed { index, label ->
                FilterChip(selected = teamPairing == index, onClick = { teamPairing = index },
                    label = { Text(label, fontSize = 12.sp) }, modifier = Modifier.padding(vertical = 2.dp))
            }
        }
        // Mirrors teamMismatch, the same condition that disables the start button.
        if (teamMismatch) {
            Text("${groupType?.rawValue} needs exactly 4 players (two 2-man teams).",
                color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }

        Spacer(Modifier.height(12.dp))
        Text(LiveSharingCopy.QUESTION, color = SaloonGold, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // itemShape(index, 2) rounds the outer corners of the two-button row.
            listOf(true to "Yes", false to "No").forEachIndexed { index, (value, label) ->
                SegmentedButton(
                    selected = liveSharing == value, onClick = { liveSharing = value },
                    shape = SegmentedButtonDefaults.itemShape(index, 2),
                    label = { Text(label) },
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            LiveSharingCopy.caption(liveSharing),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f), fontSize = 13.sp,
        )

        Spacer(Modifier.height(20.dp))
        Button(
            onClick = {
                if (needsPremium && !unlock.hasFullAccess) {
                    // Only when the selection needs premium and the user lacks full access;
                    // otherwise the round is built and started directly.
                    showPaywall = true
                } else {
                    val round = buildRound(
                        playerCount, names, handicaps, netScoring, holes, games, chosenCourse, stakeMultiplier,
                    )
                    onStart(round, liveSharing, buildGroupConfig(stakeMultiplier, groupType, playerCount, teamPairing, buyIn))
                }
            },
            enabled = canStartCore,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) {
            // The lock appears under the same condition that routes the click to the paywall.
            Text(
                if (needsPremium && !unlock.hasFullAccess) "Saddle Up 🔒" else "Saddle Up",
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Small faded, spaced bold caption used as a section heading.
 */
@Composable
internal fun Label(text: String) {
    Text(
        text, Modifier.padding(bottom = 6.dp),
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
        fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
    )
}

/**
 * Draws the integer options as a row of FilterChips; the chip whose value equals selected is
 * highlighted, and tapping reports that option to onSelect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SegmentedInts(options: List<Int>, selected: Int, onSelect: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        options.forEach { option ->
            FilterChip(
                selected = selected == option, onClick = { onSelect(option) },
                label = { Text("$option") }, modifier = Modifier.padding(end = 8.dp),
            )
        }
    }
}

/**
 * Outlined text field colours with gold focus border, label and cursor; other colours use the
 * Material defaults.
 */
@Composable
internal fun goldFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = SaloonGold,
    focusedLabelColor = SaloonGold, cursorColor = SaloonGold,
)

/**
 * Returns null when no group format is chosen. Otherwise it picks the two sides and scales the
 * buy-in text by the stake multiplier through scaledGroupBuyIn.
 */
private fun buildGroupConfig(
    stakeMultiplier: Double, groupType: GroupGameType?, playerCount: Int, teamPairing: Int, buyIn: String,
): GroupGameConfig? {
    groupType ?: return null
    // Fewer than 4 players: head-to-head, player 0 against player 1.
    val pairs = if (playerCount != 4) listOf(0) to listOf(1) else when (teamPairing) {
        // With four players the pairing index picks the sides; any index other than 1 or 2 gives
        // 0&1 v 2&3.
        1 -> listOf(0, 2) to listOf(1, 3)
        2 -> listOf(0, 3) to listOf(1, 2)
        else -> listOf(0, 1) to listOf(2, 3)
    }
    return GroupGameConfig(groupType, scaledGroupBuyIn(buyIn, stakeMultiplier), pairs.first, pairs.second)
}

/**
 * Turns the form values into a Round. Stakes, game state and scores are all built from the
 * selected games only, in the order they appear in games.
 */
fun buildRound(
    playerCount: Int,
    names: List<String>,
    handicaps: List<String>,
    net: Boolean,
    holes: Int,
    games: List<GameChoice>,
    chosenCourse: Course?,
    stakeMultiplier: Double,
): Round {
    // Holes are reconciled again against the course so the built course agrees with the course's
    // own hole count even if the passed value doesn't.
    val reconciledHoles = reconcileHoles(chosenCourse?.holeCount, holes)
    // Without a course a generic standard course with the reconciled hole count is used. With one,
    // a reconciled count of 9 slices the front nine and any other count slices FULL18.
    val baseCourse = if (chosenCourse == null) CourseFactory.standardCourse(holeCount = reconciledHoles) else when {
        reconciledHoles == 9 -> chosenCourse.sliced(HoleSelection.FRONT9)
        else -> chosenCourse.sliced(HoleSelection.FULL18)
    }
    // Names are trimmed; a handicap text that doesn't parse as a Double gives a null handicap
    // index.
    var players = (0 until playerCount).map { i ->
        Player(name = names[i].trim(), handicapIndex = handicaps[i].toDoubleOrNull())
    }
    // Only net scoring runs players through HandicapCalculator against the built course and its
    // hole count.
    if (net) players = HandicapCalculator.applyHandicaps(players, baseCourse, baseCourse.holeCount)
    val selectedGames = games.filter { it.selected }
    val options = RoundOptions(stakeMultiplier = stakeMultiplier)
    // Stake text that doesn't parse counts as 1.0. The scaled list lines up with selectedGames, so
    // an index from selectedGames (as for Hammer and Banker below) finds that game's scaled stake.
    val scaled = options.scaled(selectedGames.map { it.stake.toDoubleOrNull() ?: 1.0 })
    val holeCount = baseCourse.holeCount
    // Starts with a zero score for every player on every hole, holeCount rows of players.size
    // entries.
    val scores = List(holeCount) { List(players.size) { 0 } }
    var state = GameState()
    val hammerIndex = selectedGames.indexOfFirst { it.type == GameType.HAMMER }
    if (hammerIndex >= 0) {
        val (team1, team2) = defaultHammerTeams(players.size)
        // Hammer gets default teams for the player count and its scaled stake, falling back to
        // 20.0 if no stake exists at that index.
        state = state.copy(hammer = HammerState(baseStake = scaled.getOrElse(hammerIndex) { 20.0 }, team1 = team1, team2 = team2))
    }
    val bankerIndex = selectedGames.indexOfFirst { it.type == GameType.BANKER }
    if (bankerIndex >= 0) {
        // The Banker unit is at least 1.0; the second value is twenty units but never below 50, so
        // a unit of 1 gives 50 and a unit of 5 gives 100.
        val unitStake = maxOf(scaled.getOrElse(bankerIndex) { 1.0 }, 1.0)
        state = state.copy(banker = BankerState(unitStake, maxOf(20 * unitStake, 50.0)))
    }
    if (selectedGames.any { it.type == GameType.NASSAU }) {
        // Nassau and Match Play each get their own state, both seeded with defaultNassauTeams for
        // the player count.
        val (a, b) = defaultNassauTeams(players.size)
        state = state.copy(nassau = NassauState(team1 = a, team2 = b))
    }
    if (selectedGames.any { it.type == GameType.MATCH_PLAY }) {
        val (a, b) = defaultNassauTeams(players.size)
        state = state.copy(matchPlay = MatchPlayState(team1 = a, team2 = b))
    }
    // Games are stored by their raw values alongside the scaled stakes in the same order, and the
    // multiplier is kept on the round as well.
    return Round(
        inviteCode = generateRoundInviteCode(),
        course = baseCourse,
        players = players,
        selectedGames = selectedGames.map { it.type.rawValue },
        gameStakes = scaled,
        scoringMode = if (net) ScoringMode.NET else ScoringMode.GROSS,
        scores = scores,
        gameState = state,
        stakeMultiplier = stakeMultiplier,
    )
}
