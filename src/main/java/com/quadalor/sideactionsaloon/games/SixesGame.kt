package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import kotlin.math.abs
import kotlin.math.max

/**
 * Sixes — best-ball 2v2 match play in three 6-hole segments (holes 1–6, 7–12,
 * 13–18), with the partners ROTATING each segment: 1st+2nd vs 3rd+4th, then
 * 1st+3rd vs 2nd+4th, then 1st+4th vs 2nd+3rd. Segments are scored as
 * match-play holes (1 up → 2 up → …); a tied segment pushes.
 *
 * Requires exactly 4 players in roster order. Segments on un-scored holes
 * (or past the played hole count) are skipped, so rounds shorter than 18
 * settle the completed segments only.
 */
class SixesGame(val stakePerUnit: Double = 2.0) {

    data class SegmentPairing(val holes: IntRange, val teamA: List<Int>, val teamB: List<Int>)

    companion object {
        /** Default pairings — rotate so every player partners with everybody once. */
        val pairings: List<SegmentPairing> = listOf(
            SegmentPairing(1..6, listOf(0, 1), listOf(2, 3)),
            SegmentPairing(7..12, listOf(0, 2), listOf(1, 3)),
            SegmentPairing(13..18, listOf(0, 3), listOf(1, 2))
        )

        fun pairingForHole(hole: Int): SegmentPairing? =
            pairings.firstOrNull { hole in it.holes }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        // With any other player count, each player gets a result carrying only the message.
        if (round.players.size != 4) {
            return round.players.map {
                PlayerResult(it, details = "Sixes needs exactly 4 players")
            }
        }

        val net = round.scoringMode == ScoringMode.NET
        val winnings = DoubleArray(4)
        val desc = Array(4) { mutableListOf<String>() }

        pairings.forEachIndexed { i, seg ->
            val segNum = i + 1
            // A segment counts only if all six of its holes fit within the round, so a 9-hole
            // round settles segment 1 and ignores holes 7–9.
            if (seg.holes.last > round.holeCount) return@forEachIndexed
            val tally = MatchPlayCore.segmentTally(round, seg.holes, seg.teamA, seg.teamB, net)
            // With no scored holes, the segment records nothing at all, not even a push.
            if (tally.played == 0) return@forEachIndexed

            when {
                tally.differential == 0 -> {
                    (0..3).forEach { desc[it].add("Seg $segNum: push") }
                }
                else -> {
                    // A positive differential means teamA finished ahead in the segment.
                    val winners = if (tally.differential > 0) seg.teamA else seg.teamB
                    val losers = if (tally.differential > 0) seg.teamB else seg.teamA
                    winners.forEach {
                        // Each winner gains one flat stake whatever the margin, so 4 up pays the
                        // same as 1 up. Two players gain and two lose, which keeps the total
                        // zero-sum.
                        winnings[it] += stakePerUnit
                        desc[it].add("Seg $segNum: won ${abs(tally.differential)} up")
                    }
                    losers.forEach {
                        winnings[it] -= stakePerUnit
                        desc[it].add("Seg $segNum: lost")
                    }
                }
            }
        }

        // points is winnings in stake units, e.g. stake 2 and +4 gives 2. The 0.01 floor avoids
        // dividing by zero when the stake is 0.
        return round.players.mapIndexed { i, p ->
            PlayerResult(
                player = p,
                points = winnings[i] / max(stakePerUnit, 0.01),
                winnings = winnings[i],
                details = desc[i].joinToString(" · ")
            )
        }
    }

    /** Live per-player display for one hole (the hole's active segment). */
    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        if (round.players.size != 4) return emptyList()
        // Holes outside 1–18 have no pairing and produce no display.
        val seg = pairingForHole(hole) ?: return emptyList()
        val net = round.scoringMode == ScoringMode.NET
        val outcome = MatchPlayCore.holeResult(round, hole, seg.teamA, seg.teamB, net)
        return round.players.mapIndexed { i, p ->
            val onA = i in seg.teamA
            val desc = when (outcome) {
                MatchPlayCore.HoleOutcome.TEAM_A -> if (onA) "Won hole" else "Lost hole"
                MatchPlayCore.HoleOutcome.TEAM_B -> if (onA) "Lost hole" else "Won hole"
                MatchPlayCore.HoleOutcome.HALVED -> "Halved"
                MatchPlayCore.HoleOutcome.NOT_PLAYED -> ""
            }
            PlayerResult(p, details = desc)
        }
    }
}
