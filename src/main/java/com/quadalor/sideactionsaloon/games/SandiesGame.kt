package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Sandies.
 *
 * Stored in round.gameState.sandies: map of hole number → set of player indices.
 *
 * points field   = sandies earned on this hole (0 or 1) — carries per-hole breakdown.
 * winnings field = net winnings vs every other player (calculateResults only).
 * PlayerResult.points for calculateResults = total sandies across all holes.
 */
class SandiesGame(val stakePerUnit: Double = 1.0) {

    /**
     * A hole with no entry counts as no sandy.
     */
    private fun earnedSandy(round: Round, hole: Int, playerIndex: Int): Boolean =
        round.gameState.sandies[hole]?.contains(playerIndex) ?: false

    private fun sandyCount(round: Round, playerIndex: Int): Int =
        (1..round.holeCount).count { hole -> earnedSandy(round, hole, playerIndex) }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> =
        round.players.mapIndexed { pi, player ->
            val has = earnedSandy(round, hole, pi)
            PlayerResult(player,
                points   = if (has) 1.0 else 0.0,
                winnings = 0.0,
                details  = if (has) "Sandy ✓" else ""
            )
        }

    fun calculateResults(round: Round): List<PlayerResult> {
        // Counts are computed once per player, not once per pair.
        val counts = round.players.indices.map { sandyCount(round, it) }
        return round.players.mapIndexed { i, player ->
            var winnings = 0.0
            for (j in round.players.indices) {
                // Winnings are zero-sum. For counts 2/1/0 at stake 1, the first player gets 1+2=3.
                if (i != j) winnings += (counts[i] - counts[j]) * stakePerUnit
            }
            PlayerResult(player, counts[i].toDouble(), winnings,
                "${counts[i]} sand${if (counts[i] == 1) "y" else "ies"}")
        }
    }
}
