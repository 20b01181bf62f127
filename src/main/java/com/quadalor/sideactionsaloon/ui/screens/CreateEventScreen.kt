/*
 * Walks an organizer through building a multi-foursome event as a four-step wizard whose state is
 * remembered inside one composable. The names and handicaps from the first step become players,
 * and MultiFoursomeRound.autoBalance splits them into foursomes. Later steps edit those foursomes,
 * the game choices and the course settings. The last press assembles a MultiFoursomeRound, saves
 * it through FirebaseEventService in a coroutine and passes it to onCreated only after the save
 * returns. Course search briefly replaces the whole screen, and all state is declared above that
 * switch so it survives the detour.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.launch

import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.CourseFactory
import com.quadalor.sideactionsaloon.models.Foursome
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.HoleSelection
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.ScoringMode
import com.quadalor.sideactionsaloon.models.resolveStakeMultiplier
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/** Organizer setup of a multi-foursome event, one [EventStep] at a time: players, foursomes with
 *  their captains, games and stakes, then course, holes and scoring. Saves the event and hands it
 *  on for its code to be shared. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateEventScreen(
    eventService: FirebaseEventService,
    onCreated: (MultiFoursomeRound) -> Unit,
    onBack: () -> Unit,
) {
    // Current wizard page; next() moves it forward and the Back button moves it to the previous
    // ordinal.
    var step by remember { mutableStateOf(EventStep.PLAYERS) }
    // Blank rows are skipped, so the list can start with two foursomes' worth of slots.
    val names = remember { mutableStateListOf(*Array(8) { "" }) }
    // Parallel to names by index: row i's handicap belongs to row i's name, so both lists must
    // grow together, as the Add Player button does.
    val handicaps = remember { mutableStateListOf(*Array(8) { "" }) }
    // Rebuilt from scratch each time Next leaves the players step; captains picked on the
    // foursomes step live only in these copies.
    val foursomes = remember { mutableStateListOf<Foursome>() }
    // One choice per GameType in enum order, with only SKINS pre-checked and every stake starting
    // as the text "1".
    val games = remember { mutableStateListOf(*GameType.entries.map { GameChoice(it, it == GameType.SKINS, "1") }.toTypedArray()) }
    // Kept as the chip text "1", "2" or "5" and only turned into a number by
    // resolveStakeMultiplier when the event is built.
    var stakeChoice by remember { mutableStateOf("1") }
    // Null means no course was picked; the course row then offers the generic quick round, and the
    // event falls back to CourseFactory.standardCourse().
    var course by remember { mutableStateOf<Course?>(null) }
    var showCourseSearch by remember { mutableStateOf(false) }
    var holeSelection by remember { mutableStateOf(HoleSelection.FULL18) }
    var scoringMode by remember { mutableStateOf(ScoringMode.GROSS) }
    var organizer by remember { mutableStateOf("") }
    // True while the save coroutine runs; it disables the Next/Create button until the save
    // succeeds or fails.
    var saving by remember { mutableStateOf(false) }
    // Error text under the current step; next() clears it first, so a stale error does not outlive
    // the next press.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // While searching, the search screen replaces this one entirely; the remember calls above run
    // before this return, so the wizard's entries are kept when the search closes or is cancelled.
    if (showCourseSearch) {
        CourseSearchScreen(
            onCourseSelected = { course = it; showCourseSearch = false },
            onCancel = { showCourseSearch = false },
        )
        return
    }

    // Validates and advances the current step; on the last step it builds and saves the event
    // instead of advancing.
    fun next() {
        message = null
        when (step) {
            EventStep.PLAYERS -> {
                // Blank name rows are dropped along with their handicap, and a handicap that
                // doesn't parse becomes null; for example names [Ann, "", Bo] with handicaps [10,
                // 5, ""] give Ann 10.0 and Bo with none.
                val players = names.indices.filter { names[it].isNotBlank() }
                    .map { Player(name = names[it].trim(), handicapIndex = handicaps[it].toDoubleOrNull()) }
                // A null result is treated as a player count outside the allowed range, and the
                // user stays on this step with the message.
                val groups = MultiFoursomeRound.autoBalance(players)
                if (groups == null) {
                    message = "An event needs ${MultiFoursomeRound.MIN_PLAYERS}–${MultiFoursomeRound.MAX_PLAYERS} players."
                    return
                }
                // Clearing before adding replaces any earlier grouping, so going back to players
                // and pressing Next again resets the foursomes and their captains.
                foursomes.clear()
                foursomes.addAll(groups.map { Foursome(players = it) })
                step = EventStep.FOURSOMES
            }
            EventStep.FOURSOMES -> step = EventStep.GAMES
            EventStep.GAMES -> step = EventStep.COURSE_SEARCH
            EventStep.COURSE_SEARCH -> {
                // Only checked games go in, and stakes are mapped from the same filtered list so
                // gameStakes[i] pairs with selectedGames[i]; a stake that won't parse, such as ""
                // or "1..5", counts as 1.0.
                val selected = games.filter { it.selected }
                // Each press builds a fresh event with a new random id and event code; createdAt
                // is epoch time in seconds with a fractional part.
                val event = MultiFoursomeRound(
                    id = UUID.randomUUID().toString(),
                    eventCode = MultiFoursomeRound.generateEventCode(),
                    course = course ?: CourseFactory.standardCourse(),
                    scoringMode = scoringMode,
                    holeSelection = holeSelection,
                    stakeMultiplier = resolveStakeMultiplier(stakeChoice, ""),
                    selectedGames = selected.map { it.type },
                    gameStakes = selected.map { it.stake.toDoubleOrNull() ?: 1.0 },
                    foursomes = foursomes.toList(),
                    createdAt = System.currentTimeMillis() / 1000.0,
                    organizerName = organizer.trim(),
                )
                // Set before launching so the button is disabled from the next frame, before the
                // save finishes.
                saving = true
                // onCreated runs only if createEvent returns without throwing; any exception is
                // caught and shown as the message, with a fallback when it has no text.
                scope.launch {
                    try {
                        eventService.createEvent(event)
                        onCreated(event)
                    } catch (e: Exception) {
                        message = "Couldn't save the event: ${e.message ?: "try again."}"
                    }
                    // Reached on both the success and the failure path, re-enabling the button.
                    saving = false
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().padding(20.dp).verticalScroll(rememberScrollState())) {
        Text("Create an Event", color = SaloonGold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // Both this counter and Back rely on ordinals, so EventStep must be declared in the order
        // next() walks; with that order and four entries, the games page reads "Step 3 of 4".
        Text(
            "Step ${step.ordinal + 1} of ${EventStep.entries.size} · " + when (step) {
                EventStep.PLAYERS -> "Players"
                EventStep.FOURSOMES -> "Foursomes & Captains"
                EventStep.GAMES -> "Games & Stakes"
                EventStep.COURSE_SEARCH -> "Course"
            },
            fontSize = 12.sp, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
        )
        Spacer(Modifier.height(16.dp))

        when (step) {
            EventStep.PLAYERS -> {
                // One row per slot; the name and handicap fields edit the same index i in their
                // two lists.
                names.indices.forEach { i ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = names[i], onValueChange = { names[i] = it },
                            modifier = Modifier.weight(1f), label = { Text("Player ${i + 1}") },
                            singleLine = true, colors = goldFieldColors(),
                        )
                        Spacer(Modifier.width(8.dp))
                        OutlinedTextField(
                            value = handicaps[i],
                            onValueChange = { handicaps[i] = it.filter { c -> c.isDigit() || c == '.' } },
                            modifier = Modifier.width(90.dp), label = { Text("HCP") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true, colors = goldFieldColors(),
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                }
                // The add button disappears once the slot count reaches MAX_PLAYERS; blank slots
                // still count toward that limit.
                if (names.size < MultiFoursomeRound.MAX_PLAYERS) {
                    TextButton(onClick = { names.add(""); handicaps.add("") }) { Text("+ Add Player") }
                }
            }
            EventStep.FOURSOMES -> {
                Text("Tap a player to make them captain.", fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f))
                foursomes.forEachIndexed { index, foursome ->
                    Surface(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.surface,
                    ) { Column(Modifier.padding(12.dp)) {
                        Text("Foursome ${index + 1}", color = SaloonGold, fontWeight = FontWeight.Bold)
                        // Tapping a player writes a copy of this foursome, with that player's id
                        // as captain, back into the list at the same index, so the state list sees
                        // the change.
                        foursome.players.forEach { player ->
                            Row(
                                Modifier.fillMaxWidth()
                                    .clickable { foursomes[index] = foursome.copy(captainPlayerId = player.id) }
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // CaptainStarSlot receives whether this player is the foursome's
                                // current captain, and its Content draws in this row.
                                with(CaptainStarSlot(player.id == foursome.captainPlayerId)) { Content() }
                                Spacer(Modifier.width(8.dp))
                                Text(player.name, color = MaterialTheme.colorScheme.onSurface)
                            }
                        }
                    } }
                }
            }
            EventStep.GAMES -> {
                games.forEachIndexed { index, choice ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Toggling writes a copy back at the same index so the state list
                        // registers the change.
                        Checkbox(
                            checked = choice.selected,
                            onCheckedChange = { games[index] = choice.copy(selected = it) },
                            colors = CheckboxDefaults.colors(checkedColor = SaloonGold),
                        )
                        Text("${choice.type.chipEmoji}  ${choice.type.displayName}", Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurface)
                        // The stake field shows only for checked games; an unchecked game keeps
                        // its last stake text, which the final step ignores.
                        if (choice.selected) {
                            OutlinedTextField(
                                value = choice.stake,
                                onValueChange = { games[index] = choice.copy(stake = it.filter { c -> c.isDigit() || c == '.' }) },
                                modifier = Modifier.width(96.dp), label = { Text("Stake") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true, colors = goldFieldColors(),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                Label("STAKE MULTIPLIER")
                Row {
                    listOf("1", "2", "5").forEach { value ->
                        FilterChip(selected = stakeChoice == value, onClick = { stakeChoice = value },
                            label = { Text("×$value") }, modifier = Modifier.padding(end = 8.dp))
                    }
                }
            }
            EventStep.COURSE_SEARCH -> {
                // Tapping sets showCourseSearch, and the next composition swaps the whole screen
                // for the search until a course is chosen or the search is cancelled.
                Surface(
                    onClick = { showCourseSearch = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(course?.name ?: "Quick Round (generic par 72)", Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                        Text("Find ▸", color = SaloonGold, fontWeight = FontWeight.SemiBold)
                    }
                }
                Spacer(Modifier.height(12.dp))
                Row {
                    // One chip per HoleSelection, labelled with its rawValue; the choice is stored
                    // on the event and is not applied to the course here.
                    HoleSelection.entries.forEach { h ->
                        FilterChip(selected = holeSelection == h, onClick = { holeSelection = h },
                            label = { Text(h.rawValue) }, modifier = Modifier.padding(end = 8.dp))
                    }
                }
                Row {
                    ScoringMode.entries.forEach { m ->
                        FilterChip(selected = scoringMode == m, onClick = { scoringMode = m },
                            label = { Text(m.label) }, modifier = Modifier.padding(end = 8.dp))
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Trimmed when the event is built; a blank name is accepted.
                OutlinedTextField(
                    value = organizer, onValueChange = { organizer = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Organizer name") },
                    singleLine = true, colors = goldFieldColors(),
                )
            }
        }

        message?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = { next() },
            enabled = !saving,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) {
            Text(if (step == EventStep.COURSE_SEARCH) "Create Event" else "Next",
                color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }
        // On the first step this leaves the screen; otherwise it moves back one ordinal without
        // clearing anything entered.
        TextButton(
            onClick = { if (step == EventStep.PLAYERS) onBack() else step = EventStep.entries[step.ordinal - 1] },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (step == EventStep.PLAYERS) "Cancel" else "Back") }
    }
}
