/*
 * Draws one game type option for host setup and writes straight into state the caller owns. Rows
 * that share groupTypeState act as one radio group, because a tap stores this row's type in place
 * of whatever another row had set. The caller passes selected separately, and the click handler
 * branches on it rather than reading groupTypeState.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

@Composable
internal fun HostSetupRadioRow(
    selected: Boolean,
    type: GroupGameType,
    groupTypeState: MutableState<GroupGameType?>,
    groupBuyInState: MutableState<String>,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            // Tapping the already selected type clears the selection.
            onClick = { groupTypeState.value = if (selected) null else type },
            colors = RadioButtonDefaults.colors(
                selectedColor = SaloonGold,
            ),
        )
        // Weight 1 gives the text column whatever width the radio button and the 96 dp buy-in
        // field leave, so long descriptions wrap instead of pushing the field out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${type.chipEmoji} ${type.rawValue}",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = type.description,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                fontSize = 11.sp,
            )
            Text(
                text = type.recommendedSize,
                color = SaloonGold.copy(alpha = 0.7f),
                fontSize = 10.sp,
            )
        }
        // The buy-in field shows only on the selected row. groupBuyInState is one shared value
        // that is not cleared here, so an amount typed under one type remains when another type is
        // picked.
        if (selected) {
            // For example, pasting "$2.50" stores "2.50". The number keyboard is only a hint, so
            // the filter is still needed.
            OutlinedTextField(
                value = groupBuyInState.value,
                // Keep only digits and the decimal point.
                onValueChange = { groupBuyInState.value = it.filter { c -> c.isDigit() || c == '.' } },
                modifier = Modifier.width(96.dp),
                label = { Text("buy-in", fontSize = 11.sp, softWrap = false, maxLines = 1) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = goldFieldColors(),
            )
        }
    }
}
