package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Bingo Bango Bongo.
 *
 * When a BingoTriple is recorded for a hole, each player named in it earns one point
 * per award.
 *
 * When no triple is recorded for a hole, the three points are split (integer division)
 * among the players tied for the lowest net score.
 *
 * Each player collects stakePerUnit per point and pays an equal share of the hole's
 * pot (stakePerUnit × total points).
 */
class BingoBangoBongoGame(val stakePerUnit: Double = 1.0) {

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        if (!round.holeIsScored(hole)) return round.players.map { PlayerResult(it) }

        val n = round.players.size
        val points = IntArray(n)

        val triple = round.gameState.bingoBangoBongo[hole]
        if (triple != null) {
            // Out-of-range indices are ignored, and one player can hold several awards on a hole.
            triple.bingo?.takeIf { it in 0 until n }?.let { points[it]++ }
            triple.bango?.takeIf { it in 0 until n }?.let { points[it]++ }
            triple.bongo?.takeIf { it in 0 until n }?.let { points[it]++ }
        } else {
            val netScores = round.players.indices.map { round.netScore(hole, it) }
            val minNet = netScores.min()
            val winners = netScores.indices.filter { netScores[it] == minNet }
            // Integer division: a sole winner gets 3, and two- or three-way ties get 1 each. Four
            // or more tied players get 0, so the hole pays nothing.
            winners.forEach { points[it] += 3 / winners.size }
        }

        // Pot = stakePerUnit × total points, shared equally; each player collects stakePerUnit × their points.
        val totalPoints = points.sum()
        // This is zero-sum across players. Example: 4 players, stake 1, one player holds all 3
        // awards: each pays 0.75, the holder nets +2.25 and the rest −0.75.
        val perPersonStake = stakePerUnit * totalPoints / n
        return round.players.mapIndexed { i, player ->
            PlayerResult(player, points[i].toDouble(), stakePerUnit * points[i] - perPersonStake,
                "${points[i]} pt${if (points[i] == 1) "" else "s"}")
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val totalPoints = DoubleArray(round.players.size)
        val totalWinnings = DoubleArray(round.players.size)

        for (hole in 1..round.holeCount) {
            if (!round.holeIsScored(hole)) continue
            holeResult(round, hole).forEachIndexed { i, r ->
                totalPoints[i] += r.points
                totalWinnings[i] += r.winnings
            }
        }

        return round.players.mapIndexed { i, player ->
            PlayerResult(player, totalPoints[i], totalWinnings[i], "${totalPoints[i].toInt()} pts")
        }
    }
}
