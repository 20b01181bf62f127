/*
 * Scores Wolf Scotch points per hole. holeResult builds the wolf team from the rotating wolf index
 * and the stored partner. It awards 2-point blocks for best ball, for combined net score, for a
 * birdie made by one side only, and again for best ball on par 3s. It then doubles a one-sided
 * sweep and turns the point difference into money for each team member. calculateResults totals
 * points and money over the scored holes in player order.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Wolf Scotch: team points scoring system.
 * The wolf (with an optional partner) plays the rest of the field each hole;
 * points awarded by team net scores.
 * Blitz: if one team sweeps all points, the points are doubled.
 */
class WolfScotchGame(val stakePerUnit: Double = 5.0) {

    private fun wolfIndex(hole: Int, playerCount: Int) = (hole - 1) % playerCount

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        if (!round.holeIsScored(hole)) return round.players.map { PlayerResult(it) }

        val n = round.players.size
        val wi = wolfIndex(hole, n)
        val partner = round.gameState.wolfScotchPartners[hole]
        val teamA = mutableListOf(wi).also { if (partner != null) it.add(partner) }
        val teamB = (0 until n).filter { it !in teamA }
        val scores = (0 until n).map { round.netScore(hole, it) }
        val par = round.par(hole)

        var pA = 0; var pB = 0

        // Best ball
        val bestA = teamA.minOf { scores[it] }
        // If team A holds every player, 99 makes team A win best ball.
        val bestB = if (teamB.isNotEmpty()) teamB.minOf { scores[it] } else 99
        if (bestA < bestB) pA += 2 else if (bestB < bestA) pB += 2

        // Combined score
        val combA = teamA.sumOf { scores[it] }
        // Sums ignore team size, so a lone wolf scoring 4 beats three opponents totalling 4+5+5 =
        // 14.
        val combB = teamB.sumOf { scores[it] }
        if (combA < combB) pA += 2 else if (combB < combA) pB += 2

        // Birdie rule
        val birdiesA = teamA.any { scores[it] < par }
        val birdiesB = teamB.any { scores[it] < par }
        // A birdie here is a net score below par, and it earns points only when exactly one side
        // has one.
        if (birdiesA && !birdiesB) pA += 2 else if (birdiesB && !birdiesA) pB += 2

        // Extra best-ball points on par 3
        if (par == 3) {
            if (bestA < bestB) pA += 2 else if (bestB < bestA) pB += 2
        }

        // Blitz
        val total = pA + pB
        // Requiring total > 0 keeps a fully tied hole from counting as a blitz. A sweep of 6–0
        // becomes 12–0.
        val isBlitz = total > 0 && (pA == total || pB == total)
        if (isBlitz) { pA *= 2; pB *= 2 }

        val diff = pA - pB
        // The point difference times the stake is split evenly within each side. A difference of 4
        // at 5.0 gives a wolf and partner 10.0 each while two opponents pay 10.0 each.
        val stakeA = diff * stakePerUnit / teamA.size
        val stakeB = if (teamB.isEmpty()) 0.0 else -(diff * stakePerUnit) / teamB.size

        return round.players.mapIndexed { i, player ->
            val myPts = if (i in teamA) pA.toDouble() else pB.toDouble()
            val myStake = if (i in teamA) stakeA else stakeB
            val note = if (isBlitz) "BLITZ!" else "${myPts.toInt()} pts"
            PlayerResult(player, myPts, myStake, note)
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val totalPts = DoubleArray(round.players.size)
        val totalDollars = DoubleArray(round.players.size)
        for (h in 1..round.holeCount) {
            if (!round.holeIsScored(h)) continue
            holeResult(round, h).forEachIndexed { i, r -> totalPts[i] += r.points; totalDollars[i] += r.winnings }
        }
        return round.players.mapIndexed { i, p ->
            PlayerResult(p, totalPts[i], totalDollars[i], "${totalPts[i].toInt()} pts")
        }
    }
}
