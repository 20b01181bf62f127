/*
 * Shows one course search result as a clickable row in a lazy list and runs the pick in a
 * coroutine. The row class takes its item by index and, on click, hands it to the click function.
 * That function and the label share the `loadingId` state: the click stores the row's id and the
 * label compares against it. The id is reset to null once the selection callback returns.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quadalor.sideactionsaloon.models.CourseSearchResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy-list item for a single [CourseSearchResult] row.
 */
private class CourseSearchResultItem(
    private val items: List<CourseSearchResult>,
    private val scope: CoroutineScope,
    private val onCourseSelected: (CourseSearchResult) -> Unit,
    private val loadingId: MutableState<String?>,
    private val error: MutableState<String?>,
) {

    @Composable
    operator fun invoke(lazyScope: LazyItemScope, index: Int) {
        // `index` must lie within `items`, or this throws `IndexOutOfBoundsException`.
        val item = items[index]
        Surface(
            onClick = {
                CourseSearchResultClick(
                    result = item,
                    scope = scope,
                    loadingId = loadingId,
                    error = error,
                    onCourseSelected = onCourseSelected,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            CourseSearchResultLabel(item, loadingId)
        }
    }
}

/** One pick at a time: marks the row as loading, clears the error and hands the row on. */
private fun CourseSearchResultClick(
    result: CourseSearchResult,
    scope: CoroutineScope,
    loadingId: MutableState<String?>,
    error: MutableState<String?>,
    onCourseSelected: (CourseSearchResult) -> Unit,
) {
    // While any row is loading, clicks on every row are dropped rather than queued.
    if (loadingId.value != null) return
    loadingId.value = result.id; error.value = null
    scope.launch {
        onCourseSelected(result)
        // Reset comes after the callback returns, so the spinner lasts as long as
        // `onCourseSelected` runs.
        loadingId.value = null
    }
}

/** Name and place of the row; the row being loaded shows a spinner. */
@Composable
private fun CourseSearchResultLabel(result: CourseSearchResult, loadingId: MutableState<String?>) {
    Column(Modifier.padding(12.dp)) {
        Text(result.displayName, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        // A blank or whitespace-only location is left out, leaving only the name.
        if (result.location.isNotBlank()) {
            Text(result.location, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
        }
        // Reading the state here makes the label recompose when the id changes; rows with the same
        // id would all show the spinner.
        if (loadingId.value == result.id) CircularProgressIndicator(Modifier.size(16.dp))
    }
}
