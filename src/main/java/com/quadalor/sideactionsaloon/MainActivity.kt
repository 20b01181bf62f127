/*
 * Creates the round, event, history and unlock services once in onCreate and passes them into the
 * Compose tree. A remembered flag shows the splash screen first and then switches to the
 * navigation graph when the splash calls back.
 */
package com.quadalor.sideactionsaloon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.services.UnlockManager
import com.quadalor.sideactionsaloon.ui.AppNavigation
import com.quadalor.sideactionsaloon.ui.screens.SplashScreen
import com.quadalor.sideactionsaloon.ui.theme.SideActionSaloonTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // These services are built inside onCreate, so each time the activity is recreated it gets
        // new instances.
        val roundService = FirebaseRoundService()
        val eventService = FirebaseEventService()
        val historyStore = RoundHistoryStore(applicationContext.filesDir)
        val unlockManager = UnlockManager(this)
        unlockManager.connect()

        setContent {
            SideActionSaloonTheme {
                // The flag uses plain remember, so it is lost when the activity is recreated and
                // the splash shows again.
                var showSplash by remember { mutableStateOf(true) }

                if (showSplash) {
                    // The lambda flips the flag, which recomposes this block into AppNavigation.
                    SplashScreen { showSplash = false }
                } else {
                    AppNavigation(roundService, eventService, historyStore, unlockManager)
                }
            }
        }
    }
}
