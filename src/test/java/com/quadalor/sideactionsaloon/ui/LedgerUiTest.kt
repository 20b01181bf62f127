/*
 * Archives two rounds into the app's round history before MainActivity starts, then opens The
 * Ledger and checks the lifetime standings and one row per round. The rule at order 0 writes the
 * records and the compose rule at order 1 launches the activity, so the history already exists
 * when the ledger first reads it.
 */
package com.quadalor.sideactionsaloon.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.models.PlayerRecord
import com.quadalor.sideactionsaloon.models.RoundRecord
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LedgerUiTest {
    // Two rounds archived in the app's filesDir before MainActivity starts.
    @get:Rule(order = 0)
    val history = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val store = RoundHistoryStore(ApplicationProvider.getApplicationContext<Context>().filesDir)
                // Epoch seconds: 1_700_000_000 falls in 2023 and 1_710_000_000 in 2024, the years
                // the round rows must show.
                store.archive(record("r1", 1_700_000_000.0, "Pebble Creek", "Skins", 10.0))
                store.archive(record("r2", 1_710_000_000.0, "Cedar Hollow", "Nassau", -4.0))
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Bob's winnings are always the negation of Ann's, so every seeded round sums to zero.
     */
    private fun record(id: String, date: Double, course: String, game: String, annNet: Double) =
        RoundRecord(id, date, course, 9, listOf(game),
            listOf(PlayerRecord("Ann", netWinnings = annNet, holeScores = emptyList()),
                PlayerRecord("Bob", netWinnings = -annNet, holeScores = emptyList())),
            emptyList())

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun ledgerShowsLifetimeStandingsAndBothRounds() {
        waitFor("Host a Round")
        rule.onNodeWithText("The Ledger", substring = true).performClick()
        waitFor("STANDINGS · LIFETIME")
        rule.onNodeWithText("Ann").assertExists()
        // Lifetime totals add both rounds: Ann 10.0 + (-4.0) = +6.00, and Bob -10.0 + 4.0 = -6.00.
        rule.onNodeWithText("+$6.00").assertExists()
        rule.onNodeWithText("Bob").assertExists()
        rule.onNodeWithText("-$6.00").assertExists()
        rule.onNodeWithText("Pebble Creek").assertExists()
        // A substring match, since the row text carries more than the year and the game name.
        rule.onNodeWithText("2023 · Skins", substring = true).assertExists()
        rule.onNodeWithText("Cedar Hollow").assertExists()
        rule.onNodeWithText("2024 · Nassau", substring = true).assertExists()
    }
}
