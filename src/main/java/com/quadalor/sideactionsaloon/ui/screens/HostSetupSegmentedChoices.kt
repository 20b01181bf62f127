/*
 * Fills a single-choice segmented row with one button for each LiveSharingCopy.CHOICES entry, all
 * bound to liveState. As an extension on the row's scope, it can only be called inside that row.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quadalor.sideactionsaloon.models.LiveSharingCopy
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

@Composable
internal fun SingleChoiceSegmentedButtonRowScope.HostSetupSegmentedChoices(liveState: MutableState<Boolean>) {
    // Passing the index and the list size lets itemShape round only the outer ends of the row. A
    // button shows as selected when liveState equals its choice, and a tap stores that choice.
    LiveSharingCopy.CHOICES.forEachIndexed { index, choice ->
        SegmentedButton(
            selected = liveState.value == choice,
            onClick = { liveState.value = choice },
            shape = SegmentedButtonDefaults.itemShape(index, LiveSharingCopy.CHOICES.size),
            colors = SegmentedButtonDefaults.colors(
                activeContainerColor = SaloonGold,
                activeContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            label = { HostSetupChoiceLabel(choice) },
        )
    }
}
