/*
 * Checks the join flow for watching a round under Robolectric. A round written directly with
 * FirebaseRoundService is followed on screen while the test, acting as host, pushes a hole and
 * then ends the round. The other tests cover the not-found message for an unknown code, and the
 * "Watch how" player opened and closed from the join screen.
 */
package com.quadalor.sideactionsaloon.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.models.CourseFactory
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The first six characters of a UUID string are hex digits, so the filter never changes them:
     * a UUID starting "3f2a9c1e-" gives "3F2A9C".
     */
    private fun newCode() = UUID.randomUUID().toString().filter { it.isLetterOrDigit() }.take(6).uppercase()

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openJoin() {
        waitFor("Host a Round")
        rule.onNodeWithText("Join a Game", substring = true).performClick()
    }

    private fun join(code: String) {
        openJoin()
        rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.onNodeWithText("Join").performClick()
    }

    @Test
    fun viewerFollowsTheHostsRoundUntilItEnds() {
        val code = newCode()
        val host = FirebaseRoundService()
        // Two holes already played on a 9-hole course: Ann 4 and 5 beat Bob's 6 and 6, so she
        // holds both skins.
        val round = Round(code, CourseFactory.standardCourse("Viewer Links", 9), listOf(Player("Ann"), Player("Bob")),
            listOf("Skins"), listOf(2.0), ScoringMode.GROSS, currentHole = 2, scores = listOf(listOf(4, 6), listOf(5, 6)))
        runBlocking { host.createRound(round) }

        join(code)
        // Two spaces sit on each side of the dot in this label.
        waitFor("Ann  ·  2 skins")
        rule.onNodeWithText("Viewer Links").assertExists()
        rule.onNodeWithText("Code $code · Live").assertExists()
        rule.onNodeWithText("Hole 2").assertExists()
        rule.onNodeWithText("12").assertExists() // Bob's OUT: 6 + 6

        // Appends hole 3, with Ann 3 and Bob 5, and moves the round to hole 3, giving Ann a third
        // skin.
        runBlocking { host.pushScoreUpdate(code, round.scores + listOf(listOf(3, 5)), 3) }
        waitFor("Ann  ·  3 skins")
        rule.onNodeWithText("Hole 3").assertExists()
        // Bob's OUT is now 6 + 6 + 5 = 17.
        rule.onNodeWithText("17").assertExists()

        runBlocking { host.endRound(code) }
        // Ending the round changes the live header to say the round is complete.
        waitFor("Code $code · Round complete")
    }

    @Test
    fun unknownCodeSaysRoundNotFound() {
        join(newCode())
        waitFor("Round not found. Check your code.")
    }

    @Test
    fun watchHowOpensThePlayerAndDoneClosesIt() {
        openJoin()
        rule.onNodeWithText("Watch how", substring = true).performClick()
        // Closing the player with DONE must return to the join screen, which the Invite Code text
        // confirms.
        rule.onNodeWithText("DONE").performClick()
        rule.onNodeWithText("DONE").assertDoesNotExist()
        rule.onNodeWithText("Invite Code").assertExists()
    }
}
