/*
 * Lets a captain enter an event code and loads the matching event through FirebaseEventService in
 * a coroutine. A found event goes to onFoursome. A missing event or a load failure keeps the user
 * here with an error line. The button stays locked while a lookup runs.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.quadalor.sideactionsaloon.models.InviteCopy
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

/** Captain entry to an event: looks the typed event code up and hands the event on. */
@Composable
fun JoinEventScreen(
    eventService: FirebaseEventService,
    onFoursome: (MultiFoursomeRound) -> Unit,
    onBack: () -> Unit,
) {
    // Typed text is uppercased on every edit, so lookups see capitals, and each edit also clears
    // the error.
    var code by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        // The title and the join button text come from InviteCopy constants.
        Text(InviteCopy.EVENT_DOOR_LABEL, color = SaloonGold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.uppercase(); error = null },
            label = { Text("Event Code") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        }
        Spacer(Modifier.height(16.dp))
        // The button needs a non-blank code and no lookup in flight; setting loading first blocks
        // a second tap while the fetch runs.
        Button(
            onClick = {
                loading = true
                scope.launch {
                    try {
                        // The code is sent as typed after uppercasing, without trimming; only the
                        // not-found message trims it.
                        val event = eventService.fetchEvent(code)
                        // A null result means no event has this code; only a non-null event is
                        // handed to onFoursome.
                        if (event == null) error = "No event found with code ${code.trim()}."
                        else onFoursome(event)
                    } catch (e: Exception) {
                        // EventDecodeException: the event exists but can't be read.
                        error = e.message ?: "Couldn't load the event."
                    } finally {
                        // In finally, so the button re-enables after success, not-found and errors
                        // alike.
                        loading = false
                    }
                }
            },
            enabled = code.isNotBlank() && !loading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) {
            Text(InviteCopy.JOIN_BUTTON_LABEL, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }
        // Cancel stays enabled while a lookup is running.
        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
    }
}
