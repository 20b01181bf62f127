package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode
import kotlin.math.abs

// ── VegasGame ──
// Vegas: two fixed 2-man teams. On each hole a team's two scores form a two-digit
// number, low digit first (5 & 9 → 59). A team's number is flipped (high digit
// first) when only the other team has a gross score under par. The hole is worth
// the difference between the two numbers; the lower number wins it.
class VegasGame(
    /** Dollars per team point. */
    val stakePerUnit: Double = 1.0,
) {
    // Lineup positions: 0,1 vs 2,3.
    val team1: List<Int> = listOf(0, 1)
    val team2: List<Int> = listOf(2, 3)

    /**
     * One hole's points: team 2's number minus team 1's, so a positive value
     * favours team 1. Unscored holes, short lineups and out-of-range holes give 0.
     */
    fun holePoints(round: Round, hole: Int): Int {
        // Unscored holes, lineups under four and out-of-range holes are each worth 0.
        if (!round.holeIsScored(hole)) return 0
        if (round.players.size < 4) return 0
        if (hole < 1 || hole > round.holeCount) return 0
        val par = round.course.holes[hole - 1].par
        val net = round.scoringMode == ScoringMode.NET
        val (s1, s1Under) = holePointsSide(round, hole, par, net, team1)
        val (s2, s2Under) = holePointsSide(round, hole, par, net, team2)
        if (s1.size != 2 || s2.size != 2) return 0
        // A side's number is flipped only when the other side alone went under par
        val under1 = s1Under && !s2Under
        val under2 = s2Under && !s1Under
        // Example: team 1 has 4 & 5 (45) and team 2 has 5 & 6. If only team 1 went under par, team
        // 2 reads 65 and team 1 wins 20. Otherwise team 2 reads 56 and team 1 wins 11.
        return VegasMath.teamNumber(s2[0], s2[1], flipped = under1) -
            VegasMath.teamNumber(s1[0], s1[1], flipped = under2)
    }

    /** One side's scores (net when [net]) and whether any of them went under par gross. */
    private fun holePointsSide(
        round: Round,
        hole: Int,
        par: Int,
        net: Boolean,
        team: List<Int>,
    ): Pair<List<Int>, Boolean> {
        val out = mutableListOf<Int>()
        var under = false
        for (idx in team) {
            if (idx >= round.players.size) continue
            val gross = round.score(hole, idx)
            // The under-par test always uses gross, even in NET mode.
            if (gross < par) under = true
            out.add(if (net) round.netScore(hole, idx) else gross)
        }
        return out to under
    }

    /** Round total, from team 1's side. */
    fun totalPoints(round: Round): Int {
        // Holes add their signed points, so unscored holes contribute nothing.
        var total = 0
        for (hole in 1..round.holeCount) {
            total += holePoints(round, hole)
        }
        return total
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val pts = totalPoints(round)
        val note = when {
            pts == 0 -> "All square"
            pts > 0 -> "Team 1 +${pts} pts"
            else -> "Team 2 +${-pts} pts"
        }
        // Each team member wins or loses the round total at stakePerUnit per point;
        // anyone off both teams sits out.
        return round.players.mapIndexed { i, player ->
            val onTeam1 = team1.contains(i)
            val onTeam2 = team2.contains(i)
            PlayerResult(
                player = player,
                points = when {
                    // Each team-1 member gets +pts and each team-2 member −pts, so the two sides
                    // cancel.
                    onTeam1 -> pts.toDouble()
                    onTeam2 -> -pts.toDouble()
                    else -> 0.0
                },
                winnings = when {
                    // Example: 12 points at 1.0 → +12 for each team-1 player, −12 for each team-2
                    // player.
                    onTeam1 -> pts * stakePerUnit
                    onTeam2 -> -pts * stakePerUnit
                    else -> 0.0
                },
                details = if (onTeam1 || onTeam2) note else "Sitting out",
            )
        }
    }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val pts = holePoints(round, hole)
        fun descriptor(idx: Int): String {
            val onTeam1 = team1.contains(idx)
            val onTeam2 = team2.contains(idx)
            if (!onTeam1 && !onTeam2) return ""
            // "Push" shows only on a scored hole. Unscored holes stay blank.
            if (pts == 0) return if (round.holeIsScored(hole)) "Push" else ""
            // The sign is read from this player's side.
            return if (pts > 0 && onTeam1 || pts < 0 && onTeam2) "+${abs(pts)} pts" else "−${abs(pts)} pts"
        }
        // A single hole only carries its descriptor; the other fields keep their defaults
        return round.players.mapIndexed { i, player -> PlayerResult(player, details = descriptor(i)) }
    }
}
