package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/// Closest to Pin — the scoreboard counts wins per player
/// (e.g. "1 closest" / "0 closest"); money is summed at end-of-round.
class ClosestToPinGame(val stakePerUnit: Double = 1.0) {

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        // Non-par-3 holes show no winner, even when one is recorded for that hole.
        if (round.par(hole) != 3) {
            return round.players.map { PlayerResult(it) }
        }
        val winner = round.gameState.closestToPin[hole]
        return round.players.mapIndexed { i, p ->
            val won = winner == i
            PlayerResult(p, if (won) 1.0 else 0.0, details = if (won) "Closest ✓" else "")
        }
    }

    /// Only par-3 holes WITH a recorded winner count toward the sum.
    fun calculateResults(round: Round): List<PlayerResult> {
        val par3Holes = (1..round.holeCount).filter { round.par(it) == 3 }
        // Par-3 holes with no recorded winner are skipped, so they move no money.
        val decidedHoles = par3Holes.mapNotNull { h ->
            val w = round.gameState.closestToPin[h]
            if (w != null) h to w else null
        }
        // Each counted hole sums to zero. With 4 players at stake 1, the winner gets +3 and each
        // other player −1.
        return round.players.mapIndexed { i, p ->
            var net = 0.0; var wins = 0
            decidedHoles.forEach { (_, w) ->
                if (w == i) { net += stakePerUnit * (round.players.size - 1); wins += 1 }
                else net -= stakePerUnit
            }
            PlayerResult(p, wins.toDouble(), net, "$wins closest")
        }
    }
}
