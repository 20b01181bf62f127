/*
 * Lets the user search golf courses by name through GolfCourseApiService and choose one, whose
 * full detail is fetched before it is passed to onCourseSelected, while onCancel leaves via the
 * top bar. The query, result list, busy flags and error text are remembered Compose state shared
 * by the local runSearch and pick helpers and the UI that reads them. Search records go through
 * CourseLayoutGrouper.dedupeSorted before they are listed. Only one detail fetch runs at a time,
 * because loadingId disables every card and button until it clears. When the detail comes back
 * null, detailFailureMessage words the error by whether CourseApiWire marks the id as synthesized.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.CourseApiWire
import com.quadalor.sideactionsaloon.models.CourseLayoutGrouper
import com.quadalor.sideactionsaloon.models.CourseSearchResult
import com.quadalor.sideactionsaloon.services.GolfCourseApiService
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Search a golf course by name via [GolfCourseApiService] and pick one.
 * [CourseLayoutGrouper] collapses the raw search records into one sorted list;
 * the tapped entry fetches the course detail before it is handed to [onCourseSelected].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourseSearchScreen(
    onCourseSelected: (Course) -> Unit,
    onCancel: () -> Unit,
) {
    // The state lives in remember, so it survives recomposition but starts fresh each time the
    // screen enters composition.
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<CourseSearchResult>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // Holds the id of the result whose detail is being fetched, and null when idle; pick and every
    // card read it as a lock.
    var loadingId by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var searched by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // Returns early on a blank query or while a search is already running, so the IME Search
    // action and the button cannot start overlapping requests.
    fun runSearch(scope: CoroutineScope) {
        if (query.isBlank() || searching) return
        // Clearing error here hides an earlier message while the new search is in flight.
        searching = true; error = null; searched = true
        scope.launch {
            // Replaces the whole list rather than appending, so an empty response also clears the
            // previous results and sets the message below.
            results = CourseLayoutGrouper.dedupeSorted(GolfCourseApiService.search(query))
            if (results.isEmpty()) {
                error = "No courses found. Try a broader keyword."
            }
            // Cleared only after results are set, which re-enables the Search button and restores
            // its label.
            searching = false
        }
    }

    // A second tap while any fetch is pending is ignored, including a tap on a different card.
    fun pick(scope: CoroutineScope, result: CourseSearchResult) {
        if (loadingId != null) return
        loadingId = result.id; error = null
        scope.launch {
            val course = GolfCourseApiService.courseDetail(result.id)
            // Cleared before the callback runs, so the cards become usable again if this screen
            // stays shown after onCourseSelected.
            loadingId = null
            // A null detail leaves the list in place and shows the failure text, so the user can
            // pick another entry.
            if (course != null) onCourseSelected(course)
            else error = detailFailureMessage(result)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Find Course") },
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without configuration, only this notice is shown and no search field or list is
            // built.
            if (!GolfCourseApiService.isConfigured) {
                Text(
                    "Course search isn't configured on this build (no API key). Use a quick course instead.",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                )
            } else {
                // Each edit clears error, so a stale message disappears as soon as the user
                // changes the query.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it; error = null },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Course name or keyword") },
                    placeholder = { Text("e.g. Pinehurst") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { runSearch(scope) }),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = SaloonGold,
                        cursorColor = SaloonGold,
                        focusedLabelColor = SaloonGold,
                    ),
                )
                Spacer(Modifier.height(10.dp))
                // The enabled condition repeats runSearch's guard, so the button greys out in
                // exactly the cases where it would do nothing.
                Button(
                    onClick = { runSearch(scope) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = query.isNotBlank() && !searching,
                    colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
                ) { Text(if (searching) "Searching…" else "Search") }

                // One shared slot shows both the empty-search message and a detail-load failure.
                error?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }

                Spacer(Modifier.height(12.dp))

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Items are keyed by id, which LazyColumn requires to be unique within the
                    // list.
                    items(results, key = { it.id }) { r ->
                        val isLoading = loadingId == r.id
                        // Any current error, even one caused by a different entry, changes the
                        // label of every non-loading card to "Try another".
                        val err = error
                        // The whole card is also tappable, and like the button it is disabled
                        // while any detail fetch is pending.
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable(enabled = loadingId == null) { pick(scope, r) },
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Text(r.displayName, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                                val btnLabel = when {
                                    isLoading -> "Loading…"
                                    err != null -> "Try another"
                                    else -> "Select"
                                }
                                // Only the entry being fetched swaps its button for a spinner,
                                // while the others keep disabled buttons.
                                if (isLoading) {
                                    CircularProgressIndicator(Modifier.size(16.dp))
                                } else {
                                    Button(
                                        onClick = { pick(scope, r) },
                                        modifier = Modifier.padding(top = 6.dp),
                                        enabled = loadingId == null,
                                        colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
                                    ) { Text(btnLabel) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Distinct copy for the two "detail load failed" causes. */
fun detailFailureMessage(result: CourseSearchResult): String =
    if (CourseApiWire.isSynthesizedId(result.id))
        "No hole data available for ${result.displayName}. Pick another or use a quick course."
    else
        "Couldn't load hole data for ${result.displayName}. Pick another course, or use a quick course."
