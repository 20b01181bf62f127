/*
 * Settles a net stroke-play pot by summing each player's net scores over holes that everyone has
 * scored, ranking players by that total, and splitting buyIn times player count evenly among all
 * players tied for the lowest total. Each hole cell shows the net score with under-par and
 * over-par flags, or a dash when the gross score isn't positive.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.Round

class NetStrokePlayGame(override val buyIn: Double) : GroupGame {
    override val gameType = GroupGameType.STROKE_PLAY

    override fun results(round: Round): GroupGameResults {
        val holeCount = round.holeCount
        val playerCount = round.players.size
        // Guards against an empty roster, where sorted[0] below would throw.
        if (holeCount <= 0 || playerCount <= 0) return emptyResults()

        val netTotals = IntArray(playerCount)
        val playerHoles = (0 until playerCount).map { p ->
            (1..holeCount).map { hole ->
                val adjusted = if (round.score(hole, p) > 0) round.netScore(hole, p) else null
                if (adjusted != null) {
                    val par = round.par(hole)
                    // Only holes that every player has scored count, so a missing hole can't lower a total.
                    if (round.holeIsScored(hole)) netTotals[p] += adjusted
                    GroupHoleResult("$adjusted", (adjusted < par), (adjusted > par))
                } else {
                    GroupHoleResult("-", false, false)
                }
            }
        }

        val sorted = (0 until playerCount).sortedBy { netTotals[it] }
        val pot = buyIn * playerCount
        val winningTotal = netTotals[sorted[0]]
        val winners = (0 until playerCount).filter { netTotals[it] == winningTotal }
        // With 4 players, a buyIn of 5 and two tied winners, each winner gets 20 / 2 = 10 (net
        // +5), and the others get -5.
        val payout = if (winners.isEmpty()) 0.0 else pot / winners.size
        val netPerPlayer = DoubleArray(playerCount) { -buyIn }
        winners.forEach { netPerPlayer[it] = payout - buyIn }
        val names = winners.joinToString(" & ") { round.players[it].name }
        // The payout is truncated to whole dollars only in this text.
        val payoutText = if (buyIn > 0.0) " ($${payout.toInt()})" else ""

        return GroupGameResults(
            playerHoles,
            (0 until playerCount).map { "${netTotals[it]} net" },
            sorted,
            netPerPlayer.toList(),
            "$names wins with $winningTotal net$payoutText",
        )
    }
}
