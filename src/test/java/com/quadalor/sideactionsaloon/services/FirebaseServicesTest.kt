/*
 * Tests FirebaseRoundService and FirebaseEventService directly under Robolectric, with no UI. Each
 * test writes a round or event under a fresh random code, reads it back and checks that its fields
 * survive the round trip. The round test also subscribes to observeRound and pushes a score update
 * from inside that flow once hole 1 is seen, so it passes only if the observer emits again after
 * the push. The last test checks that every lookup on a code nobody created reports absence: a
 * result, a null or a failure, never data.
 */
package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.games.GameState
import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.Foursome
import com.quadalor.sideactionsaloon.models.GameType
import com.quadalor.sideactionsaloon.models.HoleInfo
import com.quadalor.sideactionsaloon.models.HoleSelection
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {
    private val rounds = FirebaseRoundService()
    private val events = FirebaseEventService()
    /**
     * Two holes, par 4 and par 3, with handicap ratings 1 and 2, so a player with a course
     * handicap of 2 or more gets a stroke on both.
     */
    private val course = Course("Pines", holes = listOf(HoleInfo(1, 4, handicapRating = 1), HoleInfo(2, 3, handicapRating = 2)))
    /**
     * A UUID string starts with eight hex digits, so the six kept characters are always 0–9 or A–F
     * with no hyphen, and each test gets a code no earlier run used.
     */
    private fun newCode() = UUID.randomUUID().toString().take(6).uppercase()

    @Test
    fun createdRoundIsFetchedAndObservedAndScorePushReachesObserver() = runBlocking {
        val code = newCode()
        // A non-default GameState, so the equality check on the fetched copy proves the state was
        // stored rather than rebuilt with defaults.
        val state = GameState(closestToPin = mapOf(2 to 1))
        rounds.createRound(Round(code, course.copy(par18 = 70), listOf(Player("Ann", courseHandicap = 2), Player("Bob")),
            listOf("Skins"), listOf(1.0), ScoringMode.NET, gameState = state))

        // The code is lower-cased and padded with spaces, so the test passes only if
        // fetchRoundOnce normalises it; the !! fails the test when nothing is found.
        val fetched = rounds.fetchRoundOnce(" ${code.lowercase()} ")!!
        assertEquals(listOf("Ann", "Bob"), fetched.players.map { it.name })
        assertEquals(state, fetched.gameState)
        // par18 is set only through copy, so 70 coming back proves that override was written with
        // the course.
        assertEquals(70, fetched.course.par18)

        val pushed = listOf(listOf(5, 5), listOf(4, 3))
        // Bounds the wait at 5 s, so a missing hole-2 emission fails with a timeout instead of
        // hanging the run.
        val seen = withTimeout(5_000) {
            // onEach sees each emission before first tests it: the first emission, still on hole
            // 1, triggers the push of two holes with currentHole 2, and first completes on the
            // emission that shows hole 2. A result other than Success fails the cast and so the
            // test.
            rounds.observeRound(code)
                .onEach { if ((it as RoundResult.Success).round.currentHole == 1) rounds.pushScoreUpdate(code, pushed, 2) }
                .first { (it as RoundResult.Success).round.currentHole == 2 }
        }
        val round = (seen as RoundResult.Success).round
        // Scores are indexed by hole, then by player: hole 1 is Ann 5 and Bob 5, and hole 2 is Ann
        // 4 and Bob 3.
        assertEquals(pushed, round.scores)
        // Ann's course handicap survives the round trip: a stroke on each hole in net mode.
        assertEquals(listOf(4, 3), listOf(round.netScore(1, 0), round.netScore(2, 0)))
        // Bob has no course handicap, so his net score on hole 1 stays at his gross 5.
        assertEquals(5, round.netScore(1, 1))
    }

    @Test
    fun createdEventIsFetchedAndUpdateFoursomeRecordsTheRound() = runBlocking {
        val code = newCode()
        val ann = Player("Ann", courseHandicap = 7)
        // Ann is listed second, so the captain can only be found through captainPlayerId and not
        // through list order.
        val foursome = Foursome(players = listOf(Player("Bob"), ann), captainPlayerId = ann.id)
        events.createEvent(MultiFoursomeRound("e1", code, course, ScoringMode.NET, HoleSelection.FULL18, 1.0,
            listOf(GameType.SKINS), listOf(2.0), listOf(foursome), 100.0, "Org"))

        // Records round id "r1" and invite code "INV42" against this foursome's id inside the
        // stored event.
        events.updateFoursome(code, foursome.id, "r1", "INV42")
        // The lower-case code checks that fetchEvent normalises it; single fails if the event
        // holds other than one foursome.
        val stored = events.fetchEvent(code.lowercase())!!.foursomes.single()
        assertEquals("r1" to "INV42", stored.roundId to stored.inviteCode)
        val captain = stored.players.first { it.id == stored.captainPlayerId }
        // Both the captain id and Ann's course handicap of 7 must survive storage for this lookup
        // to match.
        assertEquals("Ann" to 7, captain.name to captain.courseHandicap)
    }

    @Test
    fun missingCodeIsReportedAsNotFound() = runBlocking {
        val code = newCode()
        // Each of these lookups uses the same unknown code: joinRound answers NotFound, both
        // fetches give null, and the observer's first emission is an Error carrying the message
        // shown to users.
        assertEquals(RoundResult.NotFound, rounds.joinRound(code))
        assertNull(rounds.fetchRoundOnce(code))
        assertNull(events.fetchEvent(code))
        assertEquals(RoundResult.Error("Round not found. Check your code."), withTimeout(5_000) { rounds.observeRound(code).first() })
        // A score push to a round that does not exist must throw; runCatching turns the throw into
        // a result the test can check.
        assertTrue(runCatching { rounds.pushScoreUpdate(code, listOf(listOf(4)), 1) }.isFailure)
    }
}
