package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import kotlin.math.max

// ── Match Play ────────────────────────────────────────────────────────────

/** Hole-by-hole match play between two players or two teams, with a unit
 *  stake on the match and on each press. In alternate-shot formats each
 *  side plays as a single player on the combined allowance from
 *  [MatchPlayCore.alternateShotAllowance]. */
class MatchPlaySideGame(val stakePerUnit: Double = 5.0) {
    // Drops team indices outside the player list; falls back to the default
    // Nassau teams when either side ends up empty.
    private fun config(round: Round): MatchPlayState {
        val mp = round.gameState.matchPlay
        val playerIndices = round.players.indices
        val t1 = mp.team1.filter { it in playerIndices }
        val t2 = mp.team2.filter { it in playerIndices }
        // Both sides are replaced, not just the empty one, so a valid side is never paired with a
        // default opponent.
        if (t1.isEmpty() || t2.isEmpty()) {
            val (def1, def2) = defaultNassauTeams(round.players.size)
            return mp.copy(team1 = def1, team2 = def2)
        }
        return mp.copy(team1 = t1, team2 = t2)
    }

    /** Combined course handicap for a list of players; missing handicaps count as 0. */
    private fun combinedCourseHandicap(round: Round, indices: List<Int>) =
        indices.sumOf { if (it < round.players.size) round.players[it].courseHandicap ?: 0 else 0 }

    /** Each alternate-shot side plays on its members' combined course
     *  handicap, converted by [MatchPlayCore.alternateShotAllowance]. */
    private fun sideAllowances(round: Round, team1: List<Int>, team2: List<Int>): Pair<Int, Int> {
        val raw1 = combinedCourseHandicap(round, team1)
        val raw2 = combinedCourseHandicap(round, team2)
        return MatchPlayCore.alternateShotAllowance(raw1) to MatchPlayCore.alternateShotAllowance(raw2)
    }

    /** Running differential (side1 − side2) over a range of holes. */
    fun standing(round: Round, holes: IntRange): Int {
        val cfg = config(round)
        if (cfg.teamPlay.isAlternateShot) {
            // Alternate shot: each side plays as a single player on the
            // combined allowance, not best-ball-of-two like fourball
            val net = round.scoringMode == ScoringMode.NET
            val (a1, a2) = sideAllowances(round, cfg.team1, cfg.team2)
            var total = 0
            for (hole in holes) {
                // Holes below 1 or beyond the round's hole count add nothing to the differential.
                if (hole !in 1..round.holeCount) continue
                val h = round.course.holes[hole - 1]
                // Only the side with the larger allowance receives strokes, on the difference:
                // allowances 10 and 6 give side 1 strokes for 4 and side 2 none.
                val s1 = if (net) MatchPlayCore.sideStrokes(max(0, a1 - a2), h.handicapRating) else 0
                val s2 = if (net) MatchPlayCore.sideStrokes(max(0, a2 - a1), h.handicapRating) else 0
                when (MatchPlayCore.alternateShotResult(round, hole, cfg.team1, cfg.team2, s1, s2)) {
                    MatchPlayCore.HoleOutcome.TEAM_A -> total++
                    MatchPlayCore.HoleOutcome.TEAM_B -> total--
                    else -> {}
                }
            }
            return total
        }
        // Singles/fourball: tallied by MatchPlayCore.segmentTally
        return MatchPlayCore.segmentTally(
            round, holes, cfg.team1, cfg.team2,
            round.scoringMode == ScoringMode.NET,
        ).differential
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val cfg = config(round)
        val lastHole = round.holeCount
        var payoutOnT1 = 0.0
        val parts = mutableListOf<String>()

        // Each segment is worth one stake whatever the margin, so a 3-up win pays the same as a
        // 1-up win.
        fun settle(label: String, diff: Int) {
            when {
                diff > 0 -> { payoutOnT1 += stakePerUnit; parts += "$label: T1" }
                diff < 0 -> { payoutOnT1 -= stakePerUnit; parts += "$label: T2" }
                else -> parts += "$label: push"
            }
        }

        // Match itself over all holes
        val segs = mutableListOf<Pair<String, IntRange>>()
        segs += "Match" to (1..lastHole)

        // Presses
        for ((i, press) in cfg.presses.withIndex()) {
            // A press starting after the last hole is dropped entirely rather than settled as a
            // push.
            if (press.startHole <= lastHole) segs += "Press ${i + 1}" to (press.startHole..lastHole)
        }

        for ((label, range) in segs) {
            // A segment with no scored hole is left out of the detail and pays nothing; a scored
            // tie is a push.
            if (range.any { round.holeIsScored(it) }) settle(label, standing(round, range))
        }

        val detail = parts.joinToString(" · ")
        // The floor of 1 avoids dividing by zero for an empty side.
        val n1 = max(cfg.team1.size, 1).toDouble()
        val n2 = max(cfg.team2.size, 1).toDouble()
        return round.players.mapIndexed { i, p ->
            val inT1 = i in cfg.team1
            val inT2 = i in cfg.team2
            val balance = when {
                // Keeps the total zero-sum with uneven sides: one player against two with
                // payoutOnT1 = 5 gives the lone player +10 and each opponent −5.
                inT1 -> payoutOnT1 * n2 / n1
                inT2 -> -payoutOnT1
                else -> 0.0
            }
            // Units are the balance measured in stakes; the 0.01 floor avoids dividing by zero
            // when the stake is 0.
            PlayerResult(p, balance / max(stakePerUnit, 0.01), balance, if (!inT1 && !inT2) "Sitting out" else detail)
        }
    }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val cfg = config(round)
        val diff = standing(round, hole..hole)
        return round.players.mapIndexed { i, p ->
            val inT1 = i in cfg.team1
            // An unscored hole and a scored halve both give 0 and are told apart here.
            val status = when {
                diff > 0 -> if (inT1) "Won hole" else "Lost hole"
                diff < 0 -> if (inT1) "Lost hole" else "Won hole"
                else -> if (round.holeIsScored(hole)) "Halved" else ""
            }
            PlayerResult(p, 0.0, 0.0, status)
        }
    }

}
