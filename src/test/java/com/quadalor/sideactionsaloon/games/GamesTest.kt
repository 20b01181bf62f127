package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.HoleInfo
import com.quadalor.sideactionsaloon.models.Player
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Side games through GameRegistry, group games through GroupGameConfig.makeGame(). */
class GamesTest {

    /** Players are P0, P1, ...; the course has one hole per par (stroke index = hole number). */
    private fun round(
        scores: List<List<Int>>,
        pars: List<Int> = List(scores.size) { 4 },
        gs: GameState = GameState(),
        hcp: List<Int?> = List(scores[0].size) { null },
        mode: ScoringMode = ScoringMode.GROSS,
    ) = Round(
        "TEST", Course("Test", holes = pars.mapIndexed { i, p -> HoleInfo(i + 1, p) }),
        hcp.mapIndexed { i, h -> Player("P$i", courseHandicap = h) }, emptyList(), emptyList(), mode,
        scores = scores, gameState = gs,
    )

    /** [holes] holes of all 4s for [n] players, with the given holes replaced. */
    private fun fours(holes: Int, n: Int, vararg changed: Pair<Int, List<Int>>) =
        List(holes) { h -> changed.toMap()[h + 1] ?: List(n) { 4 } }

    private fun results(game: String, r: Round, stake: Double = 1.0) =
        GameRegistry.descriptorFor(game)!!.makeResults(r, stake)

    private fun money(game: String, r: Round, stake: Double = 1.0) = results(game, r, stake).map { it.winnings }

    @Test
    fun skinsCarryTiedSkinsToTheNextSoleWinner() {
        // Holes 1-2 tie, hole 3 P2 wins alone (3 skins), hole 4's carried skin is never won.
        val r = round(listOf(listOf(4, 4, 5), listOf(4, 4, 4), listOf(5, 5, 3), listOf(4, 4, 5)), List(5) { 4 })
        val res = results("skins", r)
        assertEquals(listOf(-3.0, -3.0, 6.0), res.map { it.winnings })
        assertEquals("3 skins", res[2].details)
        // Without carry-over the tied skins are lost: P2 wins one skin.
        assertEquals(listOf(-1.0, -1.0, 2.0), SkinsGame(1.0, carryOver = false).calculateResults(r).map { it.winnings })
    }

    @Test
    fun ninesSplitsNinePointsAndSettlementsPayTheWinners() {
        // 5-3-1, then a tie for best 4-4-1: totals 9, 7, 2.
        val r = round(listOf(listOf(3, 4, 5), listOf(4, 4, 5)))
        val res = results("Nines", r)
        assertEquals(listOf(9.0, 7.0, 2.0), res.map { it.points })
        assertEquals(listOf(9.0, 3.0, -12.0), res.map { it.winnings })
        val pay = calculateSettlements(res, "Nines")
        assertEquals(listOf("P2>P0 9.0 Nines", "P2>P1 3.0 Nines"),
            pay.map { "${it.from.name}>${it.to.name} ${it.amount} ${it.gameName}" })
        assertTrue(results("Nines", round(listOf(listOf(4, 4, 4, 4)))).isEmpty())
    }

    @Test
    fun bankerClampsBetsDoublesPressesAndPassesToTheLowScore() {
        // Hole 1: P0 banks; P1 bets 10 pressed (20) and wins, P2's 80 clamps to 50 and loses.
        // Hole 2: P1 had the low score, so banks; both others win the minimum bet of 1.
        val gs = GameState(banker = BankerState(
            holeBets = mapOf(1 to mapOf(1 to 10.0, 2 to 80.0)), holePresses = mapOf(1 to mapOf(1 to true))))
        val res = results("Banker", round(listOf(listOf(5, 4, 6), listOf(4, 5, 4)), gs = gs))
        assertEquals(listOf(31.0, 18.0, -49.0), res.map { it.winnings })
        assertEquals("+31.00", res[0].details)
    }

    @Test
    fun hammerPaysTheBetterTeamAndAFoldSettlesAnUnscoredHole() {
        // Hole 1: team 2 (P2, P3) has the low ball, 20 split per side. Hole 2 is unscored but
        // team 2 folded at 40, so team 1 collects.
        val gs = GameState(hammer = HammerState(holeStates = mapOf(2 to HammerHoleState(40.0, foldedTeam = 1))))
        val r = round(listOf(listOf(4, 5, 5, 3), listOf(0, 0, 0, 0)), List(3) { 4 }, gs)
        val res = results("Hammer", r)
        assertEquals(listOf(10.0, 10.0, -10.0, -10.0), res.map { it.winnings })
        assertEquals("-10.00", res[3].details)
    }

    @Test
    fun wolfClassicBalancesAloneAndWithAPartner() {
        // Lone wolf (null partner) wins at double stake from all three.
        val alone = round(listOf(listOf(3, 4, 4, 5)), gs = GameState(wolfClassicPartners = mapOf(1 to null)))
        assertEquals(listOf(6.0, -2.0, -2.0, -2.0), money("Wolf Classic", alone))
        // Wolf P0 with P2 wins; each side player collects from each opponent.
        val won = round(listOf(listOf(4, 5, 4, 5)), gs = GameState(wolfClassicPartners = mapOf(1 to 2)))
        assertEquals(listOf(2.0, -2.0, 2.0, -2.0), money("Wolf Classic", won))
        // Hole 2: wolf P1 with P0 loses to P2's 4.
        val lost = round(fours(2, 4, 2 to listOf(5, 5, 4, 6), 1 to listOf(0, 0, 0, 0)),
            gs = GameState(wolfClassicPartners = mapOf(2 to 0)))
        val res = results("Wolf Classic", lost)
        assertEquals(listOf(-2.0, -2.0, 2.0, 2.0), res.map { it.winnings })
        assertEquals("1 holes won", res[2].details)
    }

    @Test
    fun wolfScotchDoublesASweep() {
        // Wolf P0 + P1 take best ball, combined and birdie (6 pts), doubled by the blitz.
        val res = results("Wolf Scotch", round(listOf(listOf(3, 4, 5, 5)), gs = GameState(wolfScotchPartners = mapOf(1 to 1))))
        assertEquals(listOf(12.0, 12.0, 0.0, 0.0), res.map { it.points })
        assertEquals(listOf(6.0, 6.0, -6.0, -6.0), res.map { it.winnings })
    }

    @Test
    fun countedAchievementsPayTheDifferenceToEveryOtherPlayer() {
        // Hole 1 is a par 3, hole 2 a par 4.
        val gs = GameState(
            greenies = mapOf(1 to setOf(0, 1), 2 to setOf(2)),
            sandies = mapOf(1 to setOf(0, 2), 2 to setOf(0)),
            closestToPin = mapOf(1 to 2, 2 to 0),
            dotsAchievements = mapOf(1 to mapOf(0 to setOf(DotAchievement.BIRDIE, DotAchievement.FIR), 1 to setOf(DotAchievement.PAR))),
        )
        val r = round(listOf(listOf(3, 4, 2), listOf(3, 4, 4)), listOf(3, 4), gs)
        // Greenie needs par 3, the green and par or better: only P0 on hole 1.
        assertEquals(listOf(2.0, -1.0, -1.0), money("Greenies", r))
        assertEquals(listOf(3.0, -3.0, 0.0), money("Sandies", r))
        // Only par 3s count: P2's hole 1.
        assertEquals(listOf(-1.0, -1.0, 2.0), money("Closest to Pin", r))
        // Dots 3, 1, 0 at 0.5.
        assertEquals(listOf(2.5, -0.5, -2.0), money("DOTS", r, 0.5))
    }

    @Test
    fun landminesPayAcesAndDeucesAndChargeHazards() {
        // Hole 1: ace P0, deuce P3, P1 hits a Trey (2). Hole 2 unscored, P2 logs a Meltdown (3).
        val gs = GameState(landminesHazards = mapOf(
            1 to mapOf(1 to setOf(Hazard.TREY)), 2 to mapOf(2 to setOf(Hazard.MELTDOWN))))
        val res = results("Landmines", round(listOf(listOf(3, 4, 4, 5), listOf(0, 0, 0, 0)), gs = gs))
        assertEquals(listOf(7.0, -3.0, -4.0, -5.0), res.map { it.winnings })
        assertEquals("-3 net pts", res[1].details)
    }

    @Test
    fun bingoBangoBongoUsesAwardsOrTheSoleLowScore() {
        // Hole 1 awards: P0 bingo and bango, P1 bongo. Hole 2 has none: P1's sole low takes 3.
        val gs = GameState(bingoBangoBongo = mapOf(1 to BingoTriple(0, 0, 1)))
        val res = results("Bingo Bango Bongo", round(listOf(listOf(4, 4, 4), listOf(4, 3, 5)), gs = gs))
        assertEquals(listOf(2.0, 4.0, 0.0), res.map { it.points })
        assertEquals(listOf(0.0, 2.0, -2.0), res.map { it.winnings })
    }

    @Test
    fun chaosCardsSettleOnlySkillChallenges() {
        // Hole 1 Long Drive to P2; hole 2 Greenie Blitz: P0 under par, P1's par does not count;
        // hole 3's stake modifier pays nothing.
        val gs = GameState(chaos = ChaosState(
            assignments = mapOf(1 to ChaosCardType.LONG_DRIVE, 2 to ChaosCardType.GREENIE_BLITZ, 3 to ChaosCardType.DOUBLE_DOWN),
            skillWinners = mapOf(1 to 2, 3 to null), greenieBlitzHits = mapOf(2 to setOf(0, 1))))
        val res = results("Chaos Card", round(listOf(listOf(4, 4, 4, 4), listOf(2, 3, 3, 3)), listOf(4, 3, 4), gs))
        assertEquals(listOf(2.0, -2.0, 2.0, -2.0), res.map { it.winnings })
        assertEquals(listOf("Greenie Blitz (H2)", "—", "Long Drive (H1)", "—"), res.map { it.details })
    }

    @Test
    fun nassauAndMatchPlaySettleEachBetAndPress() {
        // Nassau 1 v 1: P0 takes the front, P1 wins 12 and 13 (back), the press from 12 and the total.
        val nassau = round(fours(18, 2, 1 to listOf(3, 4), 12 to listOf(4, 3), 13 to listOf(4, 3)),
            gs = GameState(nassau = NassauState(presses = listOf(NassauPress(1, 12)))))
        val res = results("Nassau", nassau, 5.0)
        assertEquals(listOf(-10.0, 10.0), res.map { it.winnings })
        assertEquals("Front: T1 · Back: T2 · Press 1: T2 · Total: T2", res[0].details)
        // Match play over 9: the match is all square, P1's press from 4 wins.
        val mp = round(fours(9, 2, 1 to listOf(3, 4), 2 to listOf(3, 4), 5 to listOf(4, 3), 6 to listOf(4, 3)),
            gs = GameState(matchPlay = MatchPlayState(presses = listOf(NassauPress(1, 4)))))
        val mres = results("Match Play", mp, 5.0)
        assertEquals(listOf(-5.0, 5.0), mres.map { it.winnings })
        assertEquals("Match: push · Press 1: T2", mres[0].details)
    }

    @Test
    fun sixesRotatesPartnersEverySixHoles() {
        // Segment 1 (P0+P1) won on hole 1, segment 2 pushed, segment 3 (P1+P2 vs P0+P3) won on 13.
        val res = results("Sixes", round(fours(18, 4, 1 to listOf(3, 4, 4, 4), 13 to listOf(4, 3, 4, 4))), 2.0)
        assertEquals(listOf(0.0, 4.0, 0.0, -4.0), res.map { it.winnings })
        assertEquals("Seg 1: won 1 up · Seg 2: push · Seg 3: lost", res[0].details)
        assertEquals("Sixes needs exactly 4 players", results("Sixes", round(fours(18, 3)))[0].details)
    }

    @Test
    fun vegasFlipsTheOpponentsNumberAfterABirdie() {
        // Hole 1: 45 v 56 = 11. Hole 2: P0's birdie flips team 2 to 65 against 35 = 30.
        val res = results("Vegas", round(listOf(listOf(4, 5, 5, 6), listOf(3, 5, 5, 6))))
        assertEquals(listOf(41.0, 41.0, -41.0, -41.0), res.map { it.winnings })
        assertEquals("Team 1 +41 pts", res[0].details)
        assertTrue(results("Vegas", round(fours(2, 3))).isEmpty())
    }

    @Test
    fun netStrokePlayGivesHandicapStrokesOnlyInANetRound() {
        val scores = listOf(listOf(4, 5, 4), listOf(4, 4, 5))
        val game = GroupGameConfig(GroupGameType.STROKE_PLAY, 10.0, listOf(0), listOf(1, 2)).makeGame()
        // P2 (handicap 2) gets a stroke on both holes: net 7 wins the 30 pot.
        val net = game.results(round(scores, hcp = listOf(null, 1, 2), mode = ScoringMode.NET))
        assertEquals(listOf(-10.0, -10.0, 20.0), net.payouts)
        assertEquals(listOf(2, 0, 1), net.standings)
        assertEquals("P2 wins with 7 net ($30)", net.summary)
        assertEquals(GroupHoleResult("3", true, false), net.playerHoles[2][0])
        val gross = game.results(round(scores, hcp = listOf(null, 1, 2)))
        assertEquals("P0 wins with 8 net ($30)", gross.summary)
        // P2 hasn't scored hole 2, so only hole 1 counts: P0 and P2 tie at 4.
        val partial = game.results(round(listOf(listOf(4, 5, 4), listOf(4, 4, 0))))
        assertEquals("P0 & P2 wins with 4 net ($15)", partial.summary)
    }

    @Test
    fun stablefordAwardsPointsAgainstPar() {
        // P0: birdie 3, par 2, double bogey 0 = 5. P1: par, bogey, bogey = 4.
        val game = GroupGameConfig(GroupGameType.STABLEFORD, 5.0, listOf(0), listOf(1)).makeGame()
        val res = game.results(round(listOf(listOf(3, 4), listOf(4, 5), listOf(5, 4)), listOf(4, 4, 3)))
        assertEquals(listOf("5 pts", "4 pts"), res.totals)
        assertEquals(listOf(5.0, -5.0), res.payouts)
        assertEquals(GroupHoleResult("0", false, true), res.playerHoles[0][2])
        assertEquals("P0 wins with 5 pts ($10)", res.summary)
    }

    @Test
    fun teamMatchPlayPaysTheTeamThatIsUp() {
        val game = GroupGameConfig(GroupGameType.MATCH_PLAY, 10.0, listOf(0, 1), listOf(2, 3)).makeGame()
        val res = game.results(round(listOf(listOf(4, 5, 5, 5), listOf(5, 5, 5, 5))))
        assertEquals(listOf("+1", "+1", "1↓", "1↓"), res.totals)
        assertEquals(listOf(10.0, 10.0, -10.0, -10.0), res.payouts)
        assertEquals("P0 & P1 wins 1 up ($20)", res.summary)
    }

    @Test
    fun teamStrokeFormatsTakeTheirAllowanceOnlyInANetRound() {
        // Handicaps 10 & 20 v 0 & 0 earn team 1 a stroke on the hardest hole in every format.
        val scores = listOf(listOf(4, 6, 4, 5))
        for (type in listOf(GroupGameType.SCRAMBLE, GroupGameType.BEST_BALL, GroupGameType.CHAPMAN)) {
            val game = GroupGameConfig(type, 10.0, listOf(0, 1), listOf(2, 3)).makeGame()
            val net = game.results(round(scores, hcp = listOf(10, 20, 0, 0), mode = ScoringMode.NET))
            assertEquals(type.name, "P0 & P1 by 1 ($20)", net.summary)
            assertEquals(listOf(10.0, 10.0, -10.0, -10.0), net.payouts)
            assertEquals(type.name, "All square — pot pushes", game.results(round(scores, hcp = listOf(10, 20, 0, 0))).summary)
        }
        val threes = GroupGameConfig(GroupGameType.SCRAMBLE, 10.0, listOf(0), listOf(1, 2)).makeGame()
        assertEquals("Scramble / Shamble needs two 2-man teams", threes.results(round(fours(1, 3))).summary)
    }
}
