/*
 * Hosts quick nine-hole rounds through MainActivity under Robolectric. It checks the results
 * screen, the archived history record, the share intent for the poster, and the stored state of a
 * live round. hostQuickNine walks from the welcome screen to hole 1, score taps the "+" buttons,
 * and finish opens the results. Tests that choose premium games call unlock first, which recreates
 * the activity so its new UnlockManager sees the access. The live test reads the round code from
 * the screen, then polls a separate FirebaseRoundService until the round is marked complete.
 */
package com.quadalor.sideactionsaloon.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundHistoryStore
import com.quadalor.sideactionsaloon.services.UnlockManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostRoundTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The Robolectric application, whose filesDir is where the results screen archives rounds.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun waitFor(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The matcher must select exactly one node, or onNode throws.
     */
    private fun click(matcher: SemanticsMatcher) = rule.onNode(matcher).performScrollTo().performClick()

    /**
     * Matches the toggle in the row whose label is the game's emoji, two spaces and its display
     * name, instead of the label text itself.
     */
    private fun gameBox(type: GameType) = isToggleable() and hasAnySibling(hasText("${type.chipEmoji}  ${type.displayName}"))

    /** Access granted by test code only; the recreated activity's UnlockManager reads the window. */
    private fun unlock() {
        UnlockManager(rule.activity).unlockForDemo()
        // Destroys and rebuilds the activity, so its UnlockManager is created after the unlock;
        // rule.activity then refers to the new instance.
        rule.activityRule.scenario.recreate()
    }

    /** Welcome → Host a Round: names, the quick 9, live sharing, [extra] choices, Saddle Up. */
    private fun hostQuickNine(names: List<String>, live: Boolean = false, extra: () -> Unit = {}) {
        waitFor("Host a Round")
        rule.onNodeWithText("Host a Round", substring = true).performClick()
        waitFor("Saddle Up")
        // Selects the player-count chip, such as "2"; requiring a click action keeps it from
        // matching other text that reads the same.
        click(hasText("${names.size}") and hasClickAction())
        names.forEachIndexed { i, name ->
            rule.onNode(hasSetTextAction() and hasText("Player ${i + 1}")).performScrollTo().performTextInput(name)
        }
        // The "9" chip chooses the quick nine, which is why the wait below expects "Hole 1 of 9".
        click(hasText("9") and hasClickAction())
        // Answers No to live sharing. A live round keeps the default, which liveRoundEndsComplete
        // expects to show "· Live".
        if (!live) click(hasText("No") and hasClickAction())
        extra()
        click(hasText("Saddle Up"))
        waitFor("Hole 1 of 9")
    }

    /** Taps "+" taps[i] times for player i on the current hole. */
    private fun score(vararg taps: Int) = taps.forEachIndexed { p, n ->
        repeat(n) { rule.onAllNodesWithText("+")[p].performClick() }
    }

    private fun finish() {
        rule.onNodeWithText("Finish").performClick()
        waitFor("Round Results")
    }

    @Test
    fun skinsRoundShowsWinningsAndSettlementIsArchivedAndSharesThePoster() {
        // Seconds as a Double, the unit of record.date, so the range check below can bracket the
        // archive time.
        val before = System.currentTimeMillis() / 1000.0
        hostQuickNine(listOf("Ann", "Bob"))
        // On hole 1 Ann takes 1 and Bob 2, so Ann wins the only skin and Bob owes her $1.00.
        score(1, 2)
        finish()
        rule.onNodeWithText("SKINS").assertExists()
        rule.onNodeWithText("1 skin").assertExists()
        rule.onNodeWithText("+$1.00").assertExists()
        rule.onNodeWithText("Bob pays Ann $1.00 · Skins").assertExists()

        // single needs exactly one archived record, which holds because each Robolectric test
        // starts with its own empty filesDir.
        val record = RoundHistoryStore(app.filesDir).records.single()
        assertEquals("Quick Round", record.courseName)
        assertTrue(record.date >= before && record.date <= System.currentTimeMillis() / 1000.0)
        // The winnings sum to zero: Ann +1.0 and Bob -1.0, in player order.
        assertEquals(listOf(1.0, -1.0), record.players.map { it.netWinnings })

        click(hasText("Share Wanted Poster", substring = true))
        // The poster share goes through a chooser that wraps an ACTION_SEND intent, whose PNG
        // image arrives as an EXTRA_STREAM URI.
        val chooser = shadowOf(app).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        click(hasText("Done"))
        waitFor("Host a Round")
    }

    @Test
    fun wolfPartnerChosenWhileScoringChangesTheWolfResult() {
        // Wolf Classic is a premium game, so access must be in place before the setup screen is
        // built.
        unlock()
        hostQuickNine(listOf("Ann", "Bob", "Cal")) {
            // Toggles the Skins and Wolf Classic boxes; only the Wolf Classic result is asserted.
            click(gameBox(GameType.SKINS))
            click(gameBox(GameType.WOLF_CLASSIC))
        }
        score(1, 1, 2) // alone, Ann's 1 ties Bob's 1: a push
        val bobChip = hasText("Bob") and hasClickAction()
        // The Bob chip can lie off-screen in a scrolling list, so the list is scrolled to it
        // before the tap.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(bobChip)
        // Partnering Ann with Bob after the hole is scored turns the push into a team win: 1 and 1
        // beat Cal's 2, so Cal pays each partner $1.00.
        rule.onNode(bobChip).performClick()
        finish()
        rule.onNodeWithText("Cal pays Ann $1.00 · Wolf Classic").assertExists()
        rule.onNodeWithText("Cal pays Bob $1.00 · Wolf Classic").assertExists()
    }

    @Test
    fun groupFormatShowsItsResult() {
        unlock()
        // Chooses the Net Stroke Play group format; it is premium, hence the unlock.
        hostQuickNine(listOf("Ann", "Bob")) { click(hasText("Net Stroke Play") and hasClickAction()) }
        score(1, 2)
        finish()
        rule.onNodeWithText("GROUP GAME").assertExists()
        rule.onNodeWithText("Ann wins with 1 net ($20)").assertExists()
    }

    @Test
    fun liveRoundEndsComplete() {
        hostQuickNine(listOf("Ann", "Bob"), live = true)
        waitFor("· Live")
        // The title reads "Code <code> · Live"; the regex below captures the word characters after
        // "Code ".
        val title = rule.onNodeWithText("Code ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        val code = Regex("Code (\\w+)").find(title)!!.groupValues[1]
        score(1, 2)
        finish()
        // A second service instance reads the round as another client would, not through the
        // activity's state.
        val service = FirebaseRoundService()
        // Finishing marks the round complete asynchronously, so the condition fetches again on
        // each poll until isComplete is set or 5 s pass.
        rule.waitUntil(5_000) { runBlocking { service.fetchRoundOnce(code) }?.isComplete == true }
        // scores.first() is hole 1: Ann 1 and Bob 2, as tapped.
        assertEquals(listOf(1, 2), runBlocking { service.fetchRoundOnce(code) }!!.scores.first())
    }
}
