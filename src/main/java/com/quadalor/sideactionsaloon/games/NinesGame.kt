package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Nines — three-player only.
 *
 * Each hole splits 9 points among the three players:
 *  - 1 best score   → 5 pts
 *  - 1 middle score → 3 pts
 *  - 1 worst score  → 1 pt
 *
 * Tied scores are averaged rounded down:
 *  - Two-way tie for best   → 4 / 4 / 1
 *  - Two-way tie for worst  → 5 / 2 / 2
 *  - Three-way tie          → 3 / 3 / 3
 *
 * Settlement = point difference × stakePerUnit, summed against every other player.
 */
class NinesGame(val stakePerUnit: Double = 1.0) {

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        // With any other player count, every player gets 0 points, so the totals and winnings stay
        // 0.
        if (round.players.size != 3)
            return round.players.map { PlayerResult(it, 0.0, 0.0, "Need 3 players") }
        if (!round.holeIsScored(hole))
            return round.players.map { PlayerResult(it, 0.0, 0.0) }

        // Each score keeps its seat index through the sort, so points go back to the right player.
        // Ascending order puts the lowest (best) score first.
        val scores = (0..2).map { i -> round.score(hole, i) to i }
            .sortedBy { it.first }

        // Indexed by seat, not by sorted position. Every branch hands out 9 in total: 5+3+1,
        // 4+4+1, 5+2+2 or 3+3+3.
        val pts = IntArray(3)
        when {
            scores[0].first == scores[1].first && scores[1].first == scores[2].first -> {
                // 3-way tie → 3 each
                pts[0] = 3; pts[1] = 3; pts[2] = 3
            }
            scores[0].first == scores[1].first -> {
                // top 2 tied
                pts[scores[0].second] = 4; pts[scores[1].second] = 4; pts[scores[2].second] = 1
            }
            scores[1].first == scores[2].first -> {
                // bottom 2 tied
                pts[scores[0].second] = 5; pts[scores[1].second] = 2; pts[scores[2].second] = 2
            }
            else -> {
                // clean split
                pts[scores[0].second] = 5; pts[scores[1].second] = 3; pts[scores[2].second] = 1
            }
        }

        return round.players.mapIndexed { pi, player ->
            PlayerResult(player, pts[pi].toDouble(), 0.0, "${pts[pi]} pts")
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val totalPts = DoubleArray(round.players.size)
        for (hole in 1..round.holeCount) {
            if (round.holeIsScored(hole))
                holeResult(round, hole).forEachIndexed { i, r -> totalPts[i] += r.points }
        }
        return round.players.mapIndexed { i, player ->
            var winnings = 0.0
            for (j in round.players.indices) {
                // Each pair appears once from each side, so all winnings sum to 0. For totals
                // 30/27/24 at stake 1, the first player gets 3+6=9.
                if (i != j) winnings += (totalPts[i] - totalPts[j]) * stakePerUnit
            }
            PlayerResult(player, totalPts[i], winnings, "${totalPts[i].toInt()} pts")
        }
    }
}
