package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.Round

/**
 * Stableford (net) group game:
 * Eagle or better 4, Birdie 3, Par 2, Bogey 1, double bogey or worse 0.
 * Best total points wins the pot; tied winners split it.
 */
class StablefordGame(override val buyIn: Double) : GroupGame {
    override val gameType: GroupGameType = GroupGameType.STABLEFORD

    override fun results(round: Round): GroupGameResults {
        val n = round.players.size
        val holeCount = round.holeCount
        if (holeCount <= 0 || n <= 0) return emptyResults()

        val points = IntArray(n)
        val holeResults = (0 until n).map { p ->
            (1..holeCount).map { hole ->
                val strokes = round.score(hole, p)
                // A non-positive gross score counts as unscored: it earns 0 points and is flagged
                // neither positive nor negative.
                if (strokes <= 0) {
                    GroupHoleResult(display = "0", isPositive = false, isNegative = false)
                } else {
                    val par = round.par(hole)
                    // Points use the net score against par, while the unscored check uses gross
                    // strokes.
                    val rel = round.netScore(hole, p) - par
                    val pts = when {
                        rel <= -2 -> 4 // eagle (or better)
                        rel == -1 -> 3 // birdie
                        rel == 0 -> 2  // par
                        rel == 1 -> 1  // bogey
                        else -> 0      // double bogey or worse
                    }
                    points[p] += pts
                    GroupHoleResult(
                        display = pts.toString(),
                        isPositive = pts >= 3,   // birdie or better
                        isNegative = pts == 0     // double bogey or worse
                    )
                }
            }
        }

        // sortedByDescending is stable, so tied players keep roster order.
        val order = (0 until n).sortedByDescending { points[it] }
        val bestPoints = points[order[0]]
        val potTotal = buyIn * n
        val winners = (0 until n).filter { points[it] == bestPoints }
        val share = if (winners.isEmpty()) 0.0 else potTotal / winners.size
        val payouts = DoubleArray(n) { -buyIn }
        // With 4 players, a buy-in of 5 and two tied leaders, the pot is 20 and each share is 10.
        // Winners net +5 and everyone else −5.
        winners.forEach { payouts[it] = share - buyIn }

        val names = winners.joinToString(" & ") { round.players[it].name }
        // toInt truncates the displayed share, so 6.67 shows as $6.
        val shareText = if (buyIn > 0) " (${'$'}${share.toInt()})" else ""

        return GroupGameResults(
            playerHoles = holeResults,
            totals = (0 until n).map { "${points[it]} pts" },
            standings = order,
            payouts = payouts.toList(),
            summary = "$names wins with $bestPoints pts$shareText"
        )
    }
}
