/*
 * Settles a rotating-wolf side game one hole at a time. holeResult picks the wolf from the hole
 * number and puts them on a team with the stored partner, if there is one. It then compares the
 * lowest net score on each side to decide a win, loss or push. calculateResults adds holeResult
 * over every scored hole into each player's points and winnings. Each scored hole is zero-sum:
 * every winner collects the stake times the losing side's size, and every loser pays the stake
 * times the winning side's size.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Wolf Classic: rotating wolf picks a partner (or goes lone wolf).
 * A lone wolf plays for double the stake.
 */
class WolfClassicGame(val stakePerUnit: Double = 1.0) {

    /**
     * Holes are 1-based, so hole 1 gives player 0, and with 4 players hole 5 wraps back to player
     * 0.
     */
    private fun wolfIndex(hole: Int, playerCount: Int) = (hole - 1) % playerCount

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        // An unscored hole returns one PlayerResult per player built from the player alone.
        if (!round.holeIsScored(hole)) return round.players.map { PlayerResult(it) }

        val n = round.players.size
        val wi = wolfIndex(hole, n)
        val partner = round.gameState.wolfClassicPartners[hole]
        val isLoneWolf = partner == null
        // A lone wolf doubles the stake. With a stake of 1.0 and 4 players, a winning lone wolf
        // collects 2.0 × 3 = 6.0 and each opponent pays 2.0.
        val mult = if (isLoneWolf) 2.0 else 1.0
        val scores = round.players.indices.map { round.netScore(hole, it) }

        val teamA = mutableListOf(wi).also { if (partner != null) it.add(partner) }
        val teamB = (0 until n).filter { it !in teamA }

        // Only each side's best net score counts, so equal bests fall through to the push branch.
        val aScore = teamA.minOf { scores[it] }
        val bScore = teamB.minOf { scores[it] }

        return round.players.mapIndexed { i, player ->
            val onTeamA = i in teamA
            val isWolf = i == wi
            when {
                aScore < bScore -> {
                    val stake = stakePerUnit * mult
                    if (onTeamA) PlayerResult(player, 1.0, stake * teamB.size, if (isWolf) (if (isLoneWolf) "Wolf alone - WIN" else "Wolf - WIN") else "Wolf partner - WIN")
                    else PlayerResult(player, winnings = -stake * teamA.size, details = "Lost to Wolf")
                }
                bScore < aScore -> {
                    val stake = stakePerUnit * mult
                    if (onTeamA) PlayerResult(player, winnings = -stake * teamB.size, details = if (isWolf) (if (isLoneWolf) "Wolf alone - LOST" else "Wolf - LOST") else "Wolf partner - LOST")
                    else PlayerResult(player, 1.0, stake * teamA.size, "Beat the Wolf")
                }
                else -> PlayerResult(player, details = "Push")
            }
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val holeWins = DoubleArray(round.players.size)
        val winnings = DoubleArray(round.players.size)
        for (h in 1..round.holeCount) {
            if (!round.holeIsScored(h)) continue
            // Points and winnings build up by player index, which relies on holeResult keeping the
            // order of round.players.
            holeResult(round, h).forEachIndexed { i, r -> holeWins[i] += r.points; winnings[i] += r.winnings }
        }
        return round.players.mapIndexed { i, p ->
            PlayerResult(p, holeWins[i], winnings[i], "${holeWins[i].toInt()} holes won")
        }
    }
}
