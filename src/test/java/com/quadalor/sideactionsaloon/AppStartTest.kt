/*
 * Drives the real MainActivity under Robolectric. It checks the splash text, waits for the welcome
 * menu, then taps each welcome entry in turn and waits for a text that its target screen shows.
 */
package com.quadalor.sideactionsaloon

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The text doubles as the condition description, so a 5 s timeout names what was missing;
     * substring matching lets entries carry extra text around the label.
     */
    private fun waitFor(text: String) = rule.waitUntil(text, 5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun splashGivesWayToWelcomeWhoseEntriesOpenTheirScreens() {
        rule.onNodeWithText("SIDE ACTION\nSALOON").assertExists()
        waitFor("Create an Event")
        val entries = listOf(
            "Host a Round" to "Saddle Up",
            "Join a Game" to "Invite Code",
            "Join an Event" to "Event Code",
            "The Ledger" to "No history yet",
            "Create an Event" to "+ Add Player",
        )
        for ((entry, shows) in entries) {
            waitFor(entry)
            rule.onNodeWithText(entry, substring = true).performClick()
            waitFor(shows)
            // Recreates the activity between entries; the next waitFor(entry) then has to find the
            // entry again before it is clicked.
            rule.activityRule.scenario.recreate()
        }
    }
}
