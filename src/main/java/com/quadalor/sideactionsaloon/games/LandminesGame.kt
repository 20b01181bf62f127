/*
 * Scores a Landmines side game. On a scored hole the lowest net score collects from everyone else
 * and the highest pays everyone else, then each player's hazard penalties are taken off. Hole
 * points times stakePerUnit give winnings, and calculateResults adds these up over all holes.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

// ── Landmines ─────────────────────────────────────────────────────────────────
class LandminesGame(val stakePerUnit: Double = 1.0) {

    /**
     * Adds the penalties of every hazard logged for this player on this hole, or gives 0 when none
     * are logged.
     */
    private fun hazardPenalty(round: Round, hole: Int, player: Int): Int {
        val m = round.gameState.landminesHazards[hole] ?: emptyMap()
        return m[player]?.sumOf { it.penalty } ?: 0
    }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val complete = round.holeIsScored(hole)
        val hazardsEntered = round.gameState.landminesHazards[hole]?.isNotEmpty() == true
        // A hole with hazards but no complete scores still settles, with only the hazard penalties
        // applied.
        if (!complete && !hazardsEntered) {
            return round.players.map { PlayerResult(it, 0.0, 0.0, "") }
        }

        val n = round.players.size
        val scores = (0 until n).map { round.netScore(hole, it) }
        val best = scores.min()
        val worst = scores.max()

        val aces = if (complete) scores.indices.filter { scores[it] == best } else emptyList()
        // When everyone ties there are no deuces, and because all players are aces no ace points
        // move either.
        val deuces = if (complete && worst != best) scores.indices.filter { scores[it] == worst } else emptyList()

        // Every other player pays 2 points to the aces and receives 1 point from
        // the deuces; tied aces or deuces share. Hazard penalties come off after.
        return round.players.mapIndexed { idx, player ->
            var holePts = 0.0
            if (complete && aces.size < n) {
                // With four players scoring 3, 4, 4 and 6, the ace gets 6 and then +1 for 7, the
                // middle two get -2+1 = -1 each, and the deuce gets -2-3 = -5. The totals sum to
                // zero.
                holePts = if (idx in aces) 2.0 / aces.size * (n - aces.size) else -2.0
            }
            if (deuces.isNotEmpty()) {
                if (idx in deuces) holePts -= 1.0 / deuces.size * (n - deuces.size)
                else holePts += 1.0
            }

            val hazPts = hazardPenalty(round, hole, idx).toDouble()
            holePts -= hazPts

            val note = buildList {
                if (idx in aces) add("ACE")
                else if (idx in deuces) add("DEUCE")
                if (hazPts > 0) add("(-${hazPts.toInt()} hazards)")
            }.joinToString(" ")

            PlayerResult(player, holePts, holePts * stakePerUnit, note)
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val totalPoints = DoubleArray(round.players.size)
        val totalWinnings = DoubleArray(round.players.size)
        for (hole in 1..round.holeCount) {
            val hasHazard =
                round.gameState.landminesHazards[hole]?.isNotEmpty() == true
            if (!round.holeIsScored(hole) && !hasHazard)
                continue
            holeResult(round, hole).forEachIndexed { idx, r ->
                totalPoints[idx] += r.points
                totalWinnings[idx] += r.winnings
            }
        }
        return round.players.mapIndexed { idx, player ->
            val pts = totalPoints[idx]
            // toInt cuts the note's point total toward zero, so 2.67 shows as 2.
            PlayerResult(player, pts, totalWinnings[idx], "${pts.toInt()} net pts")
        }
    }
}
