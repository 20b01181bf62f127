/*
 * Robolectric tests of profile and settlement persistence, head-to-head stats, round awards and
 * the lobby lifecycle. Storage tests prove persistence by building a new store over the same
 * temporary folder. The lobby test walks one lobby from creation to called, then runs the
 * remaining checks on its decoded wire copy.
 */
package com.quadalor.sideactionsaloon.models

import com.quadalor.sideactionsaloon.games.Settlement
import com.quadalor.sideactionsaloon.services.ProfilesStore
import com.quadalor.sideactionsaloon.services.SettlementLedger
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyAndLedgerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * UTC midnight on 1 June of the year, in epoch seconds as a Double; epoch(2026) serves as the
     * season cutoff, so r1 falls before it.
     */
    private fun epoch(year: Int) = LocalDate.of(year, 6, 1).atStartOfDay(ZoneOffset.UTC).toEpochSecond().toDouble()

    @Test
    fun profilesSurviveANewStoreAndMeCannotBeDeleted() {
        val dir = tmp.newFolder()
        val first = ProfilesStore(dir)
        // me exists before any upsert, and copying it keeps its id, so this replaces it instead of
        // adding a second profile.
        first.upsert(first.me.copy(name = "Doc", handicapIndex = 8.2))
        val sam = PlayerProfile(name = "Sam", payment = PaymentIdentity(PaymentMethod.VENMO, "@sam"))
        first.upsert(sam)

        val second = ProfilesStore(dir)
        assertEquals("Doc", second.me.name)
        assertEquals(8.2, second.me.handicapIndex!!, 0.0)
        assertEquals(listOf(sam), second.regulars)
        // Deleting me is ignored while deleting the regular sticks, so a third store sees only the
        // renamed me.
        second.delete(second.me.id)
        second.delete(sam.id)
        val third = ProfilesStore(dir)
        assertEquals(listOf("Doc"), third.profiles.map { it.name })
        assertTrue(third.regulars.isEmpty())
    }

    @Test
    fun settledMarksAreKeptPerRoundAcrossInstances() {
        val dir = tmp.newFolder()
        val skins = Settlement(Player("Sam"), Player("Doc"), 12.5, "Skins")
        SettlementLedger(dir).setSettled(true, "ROUND1", skins)
        val ledger = SettlementLedger(dir)
        assertTrue(ledger.isSettled("ROUND1", skins))
        assertFalse(ledger.isSettled("ROUND2", skins))
        // A mark is tied to the round and the settlement's contents, so a changed amount counts as
        // a different settlement.
        assertFalse(ledger.isSettled("ROUND1", skins.copy(amount = 12.0)))
        ledger.setSettled(false, "ROUND1", skins)
        assertFalse(SettlementLedger(dir).isSettled("ROUND1", skins))
    }

    @Test
    fun headToHeadCountsOnlySettlementsBetweenTheTwo() {
        fun record(id: String, year: Int, names: List<String>, vararg s: SettlementRecord) = RoundRecord(
            id, epoch(year), "Pines", 18, listOf("Skins", "Nassau"),
            names.map { PlayerRecord(name = it, netWinnings = 0.0, holeScores = emptyList()) }, s.toList(),
        )
        val records = listOf(
            record("r1", 2025, listOf("Doc", "Sam", "Lou"),
                SettlementRecord("Sam", "Doc", 10.0, "Skins"), SettlementRecord("Doc", "Sam", 4.0, "Nassau"),
                SettlementRecord("Lou", "Doc", 50.0, "Skins")),
            record("r2", 2026, listOf("Doc", "Sam"), SettlementRecord("Doc", "Sam", 15.0, "Skins")),
            record("r3", 2026, listOf("Doc", "Lou"), SettlementRecord("Sam", "Doc", 99.0, "Skins")),
        )
        // Names match ignoring case and surrounding spaces, and otherName keeps the record's
        // spelling. From the first name's side: r1 nets +10 − 4 = +6 and r2 −15, so lifetime is
        // −9. r3 does not list the other player, so its row adds nothing, and third-party payments
        // never count. By game, Skins is +10 − 15 = −5.
        val h = LedgerStats.headToHead(records, " doc", "SAM", epoch(2026), ZoneOffset.UTC)!!
        assertEquals("Sam", h.otherName)
        assertEquals(listOf(-9.0, -15.0, -15.0), listOf(h.lifetimeNet, h.seasonNet, h.biggestNight))
        assertEquals(listOf(2, 1, 1, 1), listOf(h.roundsTogether, h.seasonRoundsTogether, h.nightsWon, h.nightsLost))
        assertEquals(listOf(LedgerStats.HeadToHead.GameFlow("Skins", -5.0), LedgerStats.HeadToHead.GameFlow("Nassau", -4.0)), h.byGame)
        // A name in no record gives null, not zeroed stats.
        assertNull(LedgerStats.headToHead(records, "Doc", "Nobody", epoch(2026), ZoneOffset.UTC))
    }

    @Test
    fun awardsOfANineHoleRound() {
        // Pars 4,4,5,3,4,4,3,5,4. Ann: a birdie on 1, pars after. Bob: three doubles on 2-4.
        val ann = listOf(3, 4, 5, 3, 4, 4, 3, 5, 4)
        val bob = listOf(4, 6, 7, 5, 4, 4, 3, 5, 4)
        val round = Round(
            inviteCode = "NINE22", course = CourseFactory.standardCourse(holeCount = 9),
            players = listOf(Player("Ann"), Player("Bob")), selectedGames = listOf("Skins"), gameStakes = listOf(1.0),
            scoringMode = ScoringMode.GROSS, scores = ann.indices.map { listOf(ann[it], bob[it]) },
        )
        // Three holes tie at +2, and the-anchor names the first, hole 2. The 35 is the par of 36
        // less one birdie.
        val got = RoundAwards.awards(round).map { Triple(it.id, it.winnerName, it.detail) }
        assertEquals(
            listOf(
                Triple("low-net", "Ann", "35 net — the champ"),
                Triple("hot-hand", "Ann", "1 birdie"),
                Triple("steady-eddie", "Ann", "8 pars"),
                Triple("the-anchor", "Bob", "+2 on hole 2"),
                Triple("snowman", "Bob", "3 doubles or worse"),
                Triple("rough-stretch", "Bob", "+6 across holes 2–4"),
            ),
            got,
        )
        assertEquals(Award.Tone.WORST, RoundAwards.awards(round).first { it.id == "snowman" }.tone)
        // Eight scored holes are too few to award.
        assertTrue(RoundAwards.awards(round.copy(scores = round.scores.take(8))).isEmpty())
    }

    @Test
    fun lobbyFromMadeToDealtSurvivesTheWire() {
        val config = LobbyConfig(
            LobbyFlavor.OUTING, 5, CourseFactory.standardCourse(), ScoringMode.NET,
            listOf(GameType.SKINS), listOf(2.0), 1.0,
        )
        fun player(i: Int) = LobbyPlayer("P$i", 10.0 + i, profileIdForUid("u$i"), joinedAt = i.toDouble())
        // The !! asserts that creation succeeds; 1000.0 is the creation time that the expiry check
        // below counts from.
        var lobby = LobbyState.makeLobby("QWE234", "u0", false, config, player(0), "u0", 1_000.0)!!
        // The creator plus four joins reach five players, the 5 in the config, so a sixth join is
        // rejected.
        for (i in 1..4) lobby = (LobbyState.join(lobby, "u$i", player(i)) as LobbyVerdict.Accepted).lobby
        assertEquals(LobbyVerdict.Rejected(LobbyError.LOBBY_FULL), LobbyState.join(lobby, "u5", player(5)))
        // The captains, P0 at index 0 and P2 at index 1, head the two groups that deal returns
        // below; the other three follow them.
        lobby = (LobbyState.claimCaptain(lobby, "u0", 0) as LobbyVerdict.Accepted).lobby
        lobby = (LobbyState.claimCaptain(lobby, "u2", 1) as LobbyVerdict.Accepted).lobby
        // Only the creating uid may call the lobby.
        assertEquals(LobbyVerdict.Rejected(LobbyError.NOT_CREATOR), LobbyState.call(lobby, "u1"))
        lobby = (LobbyState.call(lobby, "u0") as LobbyVerdict.Accepted).lobby
        assertEquals(LobbyPhase.CALLED, lobby.state)

        // The decoded lobby must equal the original and give the same fingerprint.
        val back = LobbyWire.fromDict(LobbyWire.toDict(lobby), "QWE234")
        assertEquals(lobby, back)
        assertEquals(LobbyWire.fingerprint(lobby), LobbyWire.fingerprint(back!!))
        assertEquals(listOf(listOf("P0", "P1", "P3"), listOf("P2", "P4")), LobbyState.deal(back).map { g -> g.map { it.name } })
        // A join writes only its own roster key.
        assertEquals(setOf("roster.u1"), LobbyWire.joinWritePayload("u1", player(1)).keys)
        // The expected string shows keys sorted and a null kept inside the list.
        assertEquals("""{"a":[null,"x"],"b":1}""", CanonicalJson.stringify(mapOf("b" to 1, "a" to listOf(null, "x"))))
        assertTrue(LobbyState.isExpired(back, 1_000.0 + 31 * 86_400.0))
        // Running it back clears every captain flag and foursome assignment.
        assertTrue(LobbyState.runItBack(back, "NEW234", 2_000.0).roster.values.none { it.isCaptain || it.foursomeIndex != null })
    }
}
