/*
 * Counts greenies per player and settles them pairwise. A player earns one on a hole only when it
 * is a par 3, their score is positive and at most par, and their index is listed for that hole in
 * the round's greenie state. holeResult reports this for one hole, while calculateResults sums it
 * over all holes.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

// Greenies: on a par 3, a player who hit the green and scored par or better
// earns 1 greenie. Each player collects/pays stakePerUnit per greenie
// difference against every other player.
class GreeniesGame(val stakePerUnit: Double = 1.0) {

    private fun hitGreen(round: Round, hole: Int, playerIndex: Int): Boolean {
        // A hole with no greenie entry counts as not hit by anyone.
        return round.gameState.greenies[hole]?.contains(playerIndex) ?: false
    }

    private fun earnedGreenie(round: Round, hole: Int, playerIndex: Int): Boolean {
        if (round.par(hole) != 3) return false
        val s = round.score(hole, playerIndex)
        return s > 0 && s <= round.par(hole) && hitGreen(round, hole, playerIndex)
    }

    private fun greenieCount(round: Round, playerIndex: Int): Int {
        var count = 0
        for (hole in 1..round.holeCount) {
            if (earnedGreenie(round, hole, playerIndex)) count++
        }
        return count
    }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        return round.players.mapIndexed { i, player ->
            val earned = earnedGreenie(round, hole, i)
            PlayerResult(
                player = player,
                points = if (earned) 1.0 else 0.0,
                details = if (earned) "Greenie ✓" else ""
            )
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val counts = round.players.indices.map { greenieCount(round, it) }
        // Each balance is the greenie gap to every other player times the stake, so all balances
        // add up to zero; for example, counts 2, 0 and 1 at stake 1 give 3, -3 and 0.
        return round.players.mapIndexed { i, player ->
            val balance = round.players.indices
                .filter { it != i }
                .sumOf { j -> (counts[i] - counts[j]) * stakePerUnit }
            PlayerResult(
                player = player,
                points = counts[i].toDouble(),
                winnings = balance,
                details = "${counts[i]} greenie${if (counts[i] == 1) "" else "s"}"
            )
        }
    }
}
