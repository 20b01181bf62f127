/*
 * Shows the two purchase options of UnlockManager and leaves through onUnlocked as soon as the
 * manager reports full access. All purchase state is read from the manager on each composition:
 * whether a purchase is running, the prices, the remaining unlock time and any error. The screen
 * keeps no state of its own.
 */
package com.quadalor.sideactionsaloon.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.services.UnlockManager
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import com.quadalor.sideactionsaloon.ui.theme.SaloonGreen

/** Offers what [UnlockManager] sells: the Round Pass (2-hour unlock) and Unlimited (yearly).
 *  Calls [onUnlocked] once full access is granted; "Use free" leaves without buying. */
@Composable
fun PaywallScreen(
    unlock: UnlockManager,
    playerCount: Int,
    onUnlocked: () -> Unit,
    onUseFree: () -> Unit,
) {
    // Purchases are started with the hosting Activity, so this screen must be composed inside one;
    // any other context makes the cast throw.
    val activity = LocalContext.current as Activity
    val hasAccess = unlock.hasFullAccess
    // Keyed on hasAccess, so onUnlocked fires once when the value turns true, and also on first
    // composition if access is already granted.
    LaunchedEffect(hasAccess) { if (hasAccess) onUnlocked() }

    Column(
        Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        Text("Unlock Premium Play", color = SaloonGold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // playerCount only fills in this sentence and plays no part in the purchase.
        Text(
            "Premium games, group formats and event foursomes — for all $playerCount players in your group.",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        // Shown only when the manager reports remaining unlock time.
        unlock.unlockTimeRemainingText?.let {
            Spacer(Modifier.height(8.dp))
            Text("Unlocked — $it left", color = SaloonGreen, fontSize = 13.sp)
        }
        Spacer(Modifier.height(24.dp))

        // Both purchase buttons are disabled while any purchase is in progress, so this screen
        // starts one flow at a time.
        Button(
            onClick = { unlock.purchaseRoundPass(activity) },
            enabled = !unlock.isPurchasing,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGold),
        ) {
            // The price is appended only once known, so a price text P gives "Round Pass · 2 hours
            // · P"; before that the label has no price.
            Text("Round Pass · 2 hours" + (unlock.roundPassPrice?.let { " · $it" } ?: ""),
                color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = { unlock.purchaseUnlimited(activity) },
            enabled = !unlock.isPurchasing,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SaloonGreen),
        ) {
            Text("Unlimited · yearly" + (unlock.unlimitedPrice?.let { " · $it" } ?: ""),
                color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
        }

        // A spinner shows while isPurchasing is true.
        if (unlock.isPurchasing) {
            Spacer(Modifier.height(16.dp))
            CircularProgressIndicator(color = SaloonGold)
        }
        // The error text comes from the manager, and nothing on this screen clears it.
        unlock.errorMessage?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(16.dp))
        // Use free skips buying and leaves through onUseFree.
        TextButton(onClick = onUseFree, modifier = Modifier.fillMaxWidth()) {
            Text("Use free", color = SaloonGold)
        }
    }
}
