/*
 * Scores DOTS from the achievements recorded per hole and player in the round's game state.
 * holeResult reports one hole's dots with no money attached. calculateResults totals every hole
 * from 1 to holeCount and only then settles money pairwise, so the player nets always sum to zero.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/// DOTS: dot values summed across holes; each player's net is the dot
/// differential against every other player × stake.
class DotsGame(val stakePerUnit: Double = 0.25) {

    /**
     * A hole with no entry, or a player with no list on that hole, counts as 0 dots rather than
     * failing.
     */
    private fun dots(round: Round, hole: Int, player: Int): Int =
        round.gameState.dotsAchievements[hole]?.get(player).orEmpty()
            .sumOf { it.dotValue }

    private fun totalDots(round: Round, player: Int): Int =
        (1..round.holeCount).sumOf { dots(round, it, player) }

    /**
     * The label is singular only for exactly 1 dot, so 0 gives "0 dots".
     */
    fun holeResult(round: Round, hole: Int): List<PlayerResult> =
        round.players.mapIndexed { i, p ->
            val d = dots(round, hole, i)
            // Money is always 0.0 here; stakes are settled only in calculateResults.
            PlayerResult(p, d.toDouble(), 0.0,
                "$d dot${if (d == 1) "" else "s"}")
        }

    fun calculateResults(round: Round): List<PlayerResult> {
        // Totals are computed once per player, so the pairwise loop below does not rescan every
        // hole for each pair.
        val totals = round.players.indices.map { totalDots(round, it) }
        return round.players.mapIndexed { i, p ->
            var net = 0.0
            for (j in round.players.indices) if (j != i)
                // With totals 5, 3 and 2 at 0.25, player 0 nets (2 + 3) × 0.25 = 1.25, player 1
                // nets (2 − 1) × −0.25 = −0.25, and player 2 nets (−3 − 1) × 0.25 = −1.0.
                net += (totals[i] - totals[j]) * stakePerUnit
            PlayerResult(p, totals[i].toDouble(), net, "${totals[i]} dots")
        }
    }
}
