/*
 * Checks the premium gate on starting rounds under Robolectric. Without access, picking Hammer
 * puts a lock on Saddle Up, which opens the paywall; buying fails with no store and leaves the
 * round unstarted, and "Use free" returns to setup. With access and a recreated activity, the same
 * setup starts hole 1. The last test creates an event through FirebaseEventService, joins it, and
 * checks that dismissing the paywall from the foursome start keeps the unlock button.
 */
package com.quadalor.sideactionsaloon.ui

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.models.CourseFactory
import com.quadalor.sideactionsaloon.models.Foursome
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.HoleSelection
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.ScoringMode
import com.quadalor.sideactionsaloon.services.FirebaseEventService
import com.quadalor.sideactionsaloon.services.UnlockManager
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Host a Round with two players and Hammer, a premium game. */
    private fun hostWithHammer() {
        waitFor("Host a Round")
        rule.onNodeWithText("Host a Round", substring = true).performClick()
        // The two player fields are found by their "Player 1" and "Player 2" text, and no count is
        // chosen first.
        rule.onNodeWithText("Player 1").performTextInput("Ann")
        rule.onNodeWithText("Player 2").performTextInput("Bob")
        // Finds Hammer's toggle through a sibling label that contains "Hammer", then scrolls it
        // into reach before tapping.
        rule.onNode(isToggleable() and hasAnySibling(hasText("Hammer", substring = true))).performScrollTo().performClick()
    }

    @Test
    fun premiumSelectionOpensThePaywallWhosePurchaseFailsWithoutAStore() {
        hostWithHammer()
        // The lock in the label shows that a premium game is chosen without access.
        click("Saddle Up 🔒")
        waitFor("Unlock Premium Play")
        rule.onNodeWithText("Round Pass", substring = true).performClick()
        // Robolectric offers no billing store, so the Round Pass purchase must fail with this
        // message.
        waitFor("Store not available right now.")
        // No "Hole 1" text on screen proves the failed purchase did not start the round.
        rule.onNodeWithText("Hole 1", substring = true).assertDoesNotExist()
        click("Use free")
        // Dismissing with "Use free" returns to setup with the lock still on Saddle Up.
        rule.onNodeWithText("Saddle Up 🔒").assertExists()
    }

    @Test
    fun withAccessGrantedByTestCodeSaddleUpStartsTheRound() {
        UnlockManager(rule.activity).unlockForDemo()
        rule.activityRule.scenario.recreate() // the new activity's UnlockManager reads the window
        hostWithHammer()
        click("Saddle Up")
        // No hole count was chosen, so the round starts on "Hole 1 of 18".
        waitFor("Hole 1 of 18")
    }

    @Test
    fun useFreeInCaptainStartKeepsTheUnlockButton() {
        // Five players, the smallest event the setup screen accepts. autoBalance gives a nullable
        // split, and the !! fails the test if it returns none.
        val players = listOf("Al", "Bo", "Cy", "Di", "Ed").map { Player(it) }
        val event = MultiFoursomeRound("e1", MultiFoursomeRound.generateEventCode(), CourseFactory.standardCourse(),
            ScoringMode.GROSS, HoleSelection.FULL18, 1.0, listOf(GameType.SKINS), listOf(1.0),
            MultiFoursomeRound.autoBalance(players)!!.map { Foursome(players = it) }, 0.0, "Olive")
        // The event is stored before the UI joins it, so the join finds it under its generated
        // code.
        runBlocking { FirebaseEventService().createEvent(event) }

        waitFor("Host a Round")
        rule.onNodeWithText("Join an Event", substring = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(event.eventCode)
        rule.onNodeWithText("Join").performClick()
        waitFor("You're In")
        click("Foursome 1")
        click("Unlock & Start Foursome 1")
        // Tapping the locked start opens the paywall; "Use free" must then close it without
        // starting the foursome.
        click("Use free")
        rule.onNodeWithText("Use free").assertDoesNotExist()
        rule.onNodeWithText("Unlock & Start Foursome 1").assertExists()
    }
}
