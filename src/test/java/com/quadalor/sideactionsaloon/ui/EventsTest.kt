/*
 * Drives the whole event flow through MainActivity under Robolectric. The first test builds a
 * six-player event, reads its code from the share intent and joins it to score two holes of one
 * foursome. It then joins again and checks that the live foursome cannot be restarted and that the
 * watch-all leaderboard ranks the players by net score. A rule runs before the activity starts so
 * that premium screens are open. waitFor polls the semantics tree for up to 5 s, and click scrolls
 * to a node before tapping it.
 */
package com.quadalor.sideactionsaloon.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.services.UnlockManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    // Full access granted by test code before MainActivity builds its UnlockManager.
    @get:Rule(order = 0)
    val access = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                UnlockManager(ApplicationProvider.getApplicationContext<Context>()).unlockForDemo()
                base.evaluate()
            }
        }
    }

    /**
     * Order 1 puts this rule inside the access rule, so the activity is launched only after
     * unlockForDemo has run.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * waitUntil throws after 5000 ms if no node contains the text; a substring match lets labels
     * carry extra words or icons.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNodeWithText needs exactly one node with this exact text, or it throws; scrolling first
     * brings rows of long screens into reach.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Starts from the welcome screen, and assumes the join screen has a single text field, since
     * onNode throws when several fields match.
     */
    private fun joinEvent(code: String) {
        waitFor("Host a Round")
        rule.onNodeWithText("Join an Event", substring = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.onNodeWithText("Join").performClick()
    }

    @Test
    fun createShareJoinScoreAndWatchAnEvent() {
        waitFor("Host a Round")
        rule.onNodeWithText("Create an Event", substring = true).performClick()
        click("Next")
        // Pressing Next with no players entered must show the size rule before any field is
        // filled.
        waitFor("An event needs 5–16 players.")
        val fields = rule.onAllNodes(hasSetTextAction())
        // Each player row has a name field followed by a handicap field, so name i goes to field
        // 2*i: the six names fill fields 0, 2, 4, 6, 8 and 10.
        listOf("Al", "Bob", "Cy", "Dan", "Ed", "Fay").forEachIndexed { i, name -> fields[2 * i].performTextInput(name) }
        // Field 3 is 2*1+1, the handicap field of the second row.
        fields[3].performTextInput("18") // Bob's handicap index
        click("Next")
        // Round-robin: Al, Cy, Ed and Bob, Dan, Fay; Dan is made captain of foursome 2.
        rule.onNodeWithText("Foursome 2").assertExists()
        click("Dan")
        click("Next")
        click("Next")
        click("Net")
        rule.onNode(hasSetTextAction()).performTextInput("Olive")
        click("Create Event")
        waitFor("EVENT CODE")
        // A star marks each foursome's captain: Al in foursome 1, who was not picked, and Dan in
        // foursome 2, who was.
        rule.onNodeWithText("★ Al").assertExists()
        rule.onNodeWithText("★ Dan").assertExists()

        click("Share Event Code")
        // Robolectric records each intent the app starts; nextStartedActivity hands back the
        // chooser that wraps the share intent.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The text to share is carried by the send intent inside the chooser's EXTRA_INTENT, not
        // by the chooser itself.
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Takes the six word characters after "Your code: "; the !! fails the test if the share
        // text lacks them.
        val code = Regex("Your code: (\\w{6})").find(text)!!.groupValues[1]
        click("I'll share it later — Done")

        joinEvent(code)
        waitFor("You're In")
        click("Foursome 2")
        click("Start Foursome 2")
        waitFor("Hole 1 of 18")
        // Bob 5,5 (net 4,4 with 18 strokes), Dan 5,4, Fay 6,6: gross puts Dan first, net Bob.
        for (hole in listOf(listOf(5, 5, 6), listOf(5, 4, 6))) {
            // The "+" buttons appear in player order, so index 0, 1 and 2 are Bob, Dan and Fay,
            // and each tap adds one stroke.
            hole.forEachIndexed { player, strokes ->
                repeat(strokes) { rule.onAllNodesWithText("+")[player].performClick() }
            }
            rule.onNodeWithContentDescription("Next hole").performClick()
        }
        // Leaves scoring here; the next join still expects foursome 2 to show as live.
        rule.onNodeWithContentDescription("Cancel round").performClick()

        joinEvent(code)
        waitFor("● live")
        // The live foursome can't be picked and started again.
        click("Foursome 2")
        // The picker title still showing proves that tapping the live foursome started nothing.
        rule.onNodeWithText("Select a Foursome").assertExists()
        click("WATCH ALL FOURSOMES")
        waitFor("Fay")
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // dropWhile skips the headings up to Bob's row, and take(11) reads three rows. Bob 10
        // gross with a stroke a hole nets 8, Dan nets 9 and Fay 12, which is the ranking expected
        // here.
        assertEquals(listOf("Bob", "Foursome 2", "8", "2", "Dan", "Foursome 2", "9", "3", "Fay", "Foursome 2", "12"),
            texts.dropWhile { it != "Bob" }.take(11))
    }

    @Test
    fun unknownCodeShowsTheJoinMessage() {
        joinEvent("QQQQQQ")
        // Six letters that the random codes, being hex, can never produce, so no stored event can
        // match them.
        waitFor("No event found with code QQQQQQ.")
    }
}
