/*
 * Renders a scrollable history screen from a RoundHistoryStore. It shows lifetime standings
 * computed from archived round records, then past events, then past rounds, and each section
 * appears only when it has entries. LedgerScreen derives the standings and a date formatter once
 * per composition key, and every row is drawn by LedgerRow, which adds a colored amount only for
 * standings. fmtDate turns timestamps stored as seconds into display dates. The back button hands
 * control to the caller through onLeave.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.models.LedgerStats
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen
import com.quadalor.sideactionsaloon.ui.theme.SaloonRed
import java.text.SimpleDateFormat
import java.time.Year
import java.util.Date
import java.util.Locale

/**
 * The ledger: lifetime standings (across every round archived on this device),
 * past events, and past rounds.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LedgerScreen(historyStore: RoundHistoryStore, onLeave: () -> Unit) {
    val records = historyStore.records
    val events = historyStore.events
    // Keyed on records, so the standings are recomputed only when the record list changes, not on
    // every recomposition. The current calendar year is passed as the third argument, next to the
    // null second argument.
    val standings = remember(records) {
        LedgerStats.compute(records, null, Year.now().value).standings
    }
    // Remembered without keys, so one formatter using the device locale serves every row for the
    // life of this composition.
    val dateFmt = remember { SimpleDateFormat("MMM d, yyyy", Locale.getDefault()) }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("The Ledger") },
            navigationIcon = { TextButton(onClick = onLeave) { Text("Back") } },
        )
    }) { p ->
        Column(Modifier.padding(p).fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
            // Only when both lists are empty. Standings come from records, so an empty record list
            // also hides the standings section.
            if (records.isEmpty() && events.isEmpty()) {
                Text(
                    "No history yet. Finished rounds and events you watch on this device are archived here.",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                )
            }

            if (standings.isNotEmpty()) {
                SectionHeader("STANDINGS · LIFETIME")
                standings.forEach {
                    // The right-hand amount is the lifetime net, while the season net appears only
                    // in the subtitle.
                    LedgerRow(it.name, "${it.lifetimeRounds} rounds · season ${money(it.seasonNet)}", it.lifetimeNet)
                }
                Spacer(Modifier.height(20.dp))
            }

            if (events.isNotEmpty()) {
                SectionHeader("PAST EVENTS")
                events.forEach { event ->
                    val champ = event.championName?.let { " · 🏆 $it (${event.championNetTotal})" } ?: ""
                    // When championName is null the champion suffix is empty, and a blank course
                    // name falls back to a label built from the event code.
                    LedgerRow(event.courseName.ifBlank { "Event ${event.eventCode}" },
                        "${fmtDate(dateFmt, event.date)} · ${event.eventCode}$champ", null)
                }
                Spacer(Modifier.height(20.dp))
            }

            if (records.isNotEmpty()) {
                SectionHeader("PAST ROUNDS")
                records.forEach { record ->
                    LedgerRow(record.courseName.ifBlank { "Round" },
                        "${fmtDate(dateFmt, record.date)} · ${record.gameNames.joinToString(", ")}", null)
                }
            }
        }
    }
}

/**
 * Dates are stored as seconds, so multiplying by 1000 gives the milliseconds Date expects, and
 * toLong truncates any fraction: 1.5 becomes 1500 ms.
 */
private fun fmtDate(format: SimpleDateFormat, d: Double) = format.format(Date((d * 1000).toLong()))

@Composable
private fun LedgerRow(title: String, subtitle: String, amount: Double?) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(10.dp),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the remaining width, which keeps the amount pinned
            // at the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                Text(subtitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f))
            }
            // Event and round rows pass null and show no figure; zero counts as non-negative and
            // is drawn in green.
            if (amount != null) {
                Text(
                    money(amount), fontWeight = FontWeight.Bold,
                    color = if (amount >= 0) SaloonGreen else SaloonRed,
                )
            }
        }
    }
}
