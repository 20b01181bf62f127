/*
 * Shows the title full screen on black and hands control back through a callback after a fixed
 * delay; navigation is left to whoever passes onFinished.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.quadalor.sideactionsaloon.ui.theme.SaloonGold
import kotlinx.coroutines.delay

/** The app's title on black; calls [onFinished] by itself after a short moment. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Keyed on Unit, the effect starts once per entry into composition, so recompositions don't
    // restart the 1500 ms timer. If the splash leaves composition first, the coroutine is
    // cancelled and onFinished never runs.
    LaunchedEffect(Unit) {
        delay(1500)
        onFinished()
    }
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Text(
            text = "SIDE ACTION\nSALOON",
            color = SaloonGold,
            fontSize = 38.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
        )
    }
}
