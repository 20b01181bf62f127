/*
 * Runs the app's screen flow from one AppScreen value: each screen gets callbacks that replace
 * that value, and the when block renders whichever screen it names. Data chosen on one screen,
 * such as a round, invite code or event, reaches the next screen only inside the AppScreen
 * instance built in the callback. The services are passed straight through to the screens that use
 * them.
 */
package com.quadalor.sideactionsaloon.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.services.UnlockManager
import com.quadalor.sideactionsaloon.ui.screens.CaptainStartScreen
import com.quadalor.sideactionsaloon.ui.screens.CreateEventScreen
import com.quadalor.sideactionsaloon.ui.screens.EventCodeShareScreen
import com.quadalor.sideactionsaloon.ui.screens.EventLeaderboardScreen
import com.quadalor.sideactionsaloon.ui.screens.HostResultsScreen
import com.quadalor.sideactionsaloon.ui.screens.HostScoringScreen
import com.quadalor.sideactionsaloon.ui.screens.HostSetupScreen
import com.quadalor.sideactionsaloon.ui.screens.JoinEventScreen
import com.quadalor.sideactionsaloon.ui.screens.JoinRoundScreen
import com.quadalor.sideactionsaloon.ui.screens.LedgerScreen
import com.quadalor.sideactionsaloon.ui.screens.ScoreViewerScreen
import com.quadalor.sideactionsaloon.ui.screens.WelcomeScreen

/** Linear navigation spine: every screen's back action returns to Welcome. */
@Composable
fun AppNavigation(
    roundService: FirebaseRoundService,
    eventService: FirebaseEventService,
    historyStore: RoundHistoryStore,
    unlockManager: UnlockManager,
) {
    // Held with remember, so the current screen persists across recompositions; each transition is
    // a plain assignment that triggers the next recomposition.
    var screen by remember { mutableStateOf<AppScreen>(AppScreen.Welcome) }
    // One shared lambda serves every cancel, leave, done and exit callback, so no screen can step
    // back anywhere but Welcome.
    val back = { screen = AppScreen.Welcome }

    // Binding the value to s lets the branches smart-cast to the data-carrying subclasses and read
    // their fields.
    when (val s = screen) {
        AppScreen.Welcome -> WelcomeScreen(
            onJoinRound = { screen = AppScreen.JoinRound },
            onJoinEvent = { screen = AppScreen.JoinEvent },
            onHostRound = { screen = AppScreen.HostSetup },
            onCreateEvent = { screen = AppScreen.CreateEvent },
            onLedger = { screen = AppScreen.Ledger },
        )

        // The host path runs HostSetup, HostScoring and then HostResults, and onFinish copies the
        // live flag and groupGame forward. HostResults gets dateSeconds from the clock on each
        // composition, so 1500 ms becomes 1.5.
        AppScreen.HostSetup -> HostSetupScreen(unlockManager,
            onStart = { r, live, gg -> screen = AppScreen.HostScoring(r, live, gg) }, onCancel = back)

        is AppScreen.HostScoring -> HostScoringScreen(
            initialRound = s.round,
            live = s.live,
            roundService = roundService,
            config = s.groupGame,
            onFinish = { r -> screen = AppScreen.HostResults(r, s.live, s.groupGame) },
            onExit = back,
        )

        is AppScreen.HostResults -> HostResultsScreen(
            round = s.round,
            live = s.live,
            roundService = roundService,
            historyStore = historyStore,
            dateSeconds = System.currentTimeMillis() / 1000.0,
            config = s.groupGame,
            onDone = back,
        )

        // Only the invite code from joining is kept, and ScoreViewer receives just that code plus
        // roundService.
        AppScreen.JoinRound -> JoinRoundScreen(
            onJoined = { code -> screen = AppScreen.ScoreViewer(code) }, onCancel = back)

        is AppScreen.ScoreViewer -> ScoreViewerScreen(s.inviteCode, roundService, onLeave = back)

        AppScreen.JoinEvent -> JoinEventScreen(eventService,
            onFoursome = { e -> screen = AppScreen.CaptainStart(e) }, onBack = back)

        is AppScreen.CaptainStart -> {
            // A captain's foursome re-enters host scoring with live set to true and no groupGame
            // argument, so that field takes whatever HostScoring supplies for it.
            CaptainStartScreen(s.event, eventService, unlockManager,
                onWatch = { screen = AppScreen.EventLeaderboard(s.event) },
                onStartFoursome = { r -> screen = AppScreen.HostScoring(r, true) },
                onCancel = back)
        }

        is AppScreen.EventLeaderboard ->
            EventLeaderboardScreen(s.event, roundService, historyStore, onLeave = back)

        AppScreen.Ledger -> LedgerScreen(historyStore, onLeave = back)

        // A created event goes to EventCodeShare, whose onDone returns to Welcome rather than to
        // the event.
        AppScreen.CreateEvent -> CreateEventScreen(eventService,
            onCreated = { e -> screen = AppScreen.EventCodeShare(e) }, onBack = back)

        is AppScreen.EventCodeShare ->
            EventCodeShareScreen(s.event, onDone = back)
    }
}
