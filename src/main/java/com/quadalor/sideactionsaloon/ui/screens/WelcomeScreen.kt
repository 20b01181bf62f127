/*
 * Draws the app's black, centered start screen: a gold two-line title, a muted tagline, and a
 * column of five full-width buttons. WelcomeScreen holds no state and navigates nowhere itself;
 * each button just invokes one of the five callbacks the caller passes in, so the host decides
 * what each choice does. The private SaloonHubButton gives every button the same rounded brown
 * surface, faint gold border and centered label, with 12 dp between buttons.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadalor.sideactionsaloon.ui.theme.SaloonButtonBrown
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold

@Composable
fun WelcomeScreen(
    onJoinRound: () -> Unit,
    onJoinEvent: () -> Unit,
    onHostRound: () -> Unit,
    onCreateEvent: () -> Unit,
    onLedger: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The explicit newline splits the title into two lines, and the 42 sp line height, just
        // above the 38 sp font size, keeps them tight.
        Text(
            text = "SIDE ACTION\nSALOON",
            color = SaloonGold,
            fontSize = 38.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            lineHeight = 42.sp
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "The action layer for your round",
            color = Color(0xFFB9A98C),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        // The larger 40 dp gap sets the header apart from the buttons.
        Spacer(Modifier.height(40.dp))

        // On-screen order differs from parameter order, for example "Join a Game" calls
        // onJoinRound and The Ledger comes before Create an Event, so match labels to callbacks by
        // argument, not position.
        SaloonHubButton("🎲  Host a Round", onHostRound)
        Spacer(Modifier.height(12.dp))
        SaloonHubButton("⛳  Join a Game", onJoinRound)
        Spacer(Modifier.height(12.dp))
        SaloonHubButton("🎟️  Join an Event", onJoinEvent)
        Spacer(Modifier.height(12.dp))
        SaloonHubButton("📒  The Ledger", onLedger)
        Spacer(Modifier.height(12.dp))
        SaloonHubButton("➕  Create an Event", onCreateEvent)
    }
}

@Composable
private fun SaloonHubButton(label: String, onClick: () -> Unit) {
    // One shape is shared by the border and the Surface so the outline follows the same 10 dp
    // rounded corners as the fill.
    val shape = RoundedCornerShape(10.dp)
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, SaloonGold.copy(alpha = 0.6f), shape),
        shape = shape,
        color = SaloonButtonBrown
    ) {
        // Only vertical padding is set; the width comes from fillMaxWidth above, and the Box
        // centers the label horizontally.
        Box(
            modifier = Modifier.padding(vertical = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(label, color = SaloonGold, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
