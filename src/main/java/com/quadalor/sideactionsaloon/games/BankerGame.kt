/*
 * Settles a banker side game on each hole, using net scores. One player banks, and each other
 * player wins or loses their wager against the banker. The banker takes the opposite of all those
 * sums. bankerIndex chooses the banker, holeResult settles one hole, and calculateResults adds up
 * every scored hole. Bets, presses and overrides are read from BankerState.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

class BankerGame(
    val stakePerUnit: Double = 1.0,
    val bankerState: BankerState = BankerState()
) {
    private val minBet get() = bankerState.minBet
    private val maxBet get() = bankerState.maxBet

    // An override wins; otherwise the lowest net score on the previous hole banks,
    // or the role rotates when the previous hole is unscored.
    fun bankerIndex(round: Round, hole: Int): Int {
        bankerState.bankerOverride[hole]?.let { return it }
        if (hole == 1) return 0
        val prev = hole - 1
        // Rotation example with 4 players: hole 2 gives index 1, and hole 5 gives (5-1)%4 = 0.
        return if (!round.holeIsScored(prev)) (hole - 1) % round.players.size
        else {
            val scores = round.players.indices.map { round.netScore(prev, it) }
            // When scores tie, indexOf returns the first match, so the lowest player index banks.
            scores.indexOf(scores.min()).coerceAtLeast(0)
        }
    }

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        if (!round.holeIsScored(hole)) return round.players.map { PlayerResult(it) }

        val bankerIdx = bankerIndex(round, hole)
        val bankerNet = round.netScore(hole, bankerIdx)
        var bankerWinnings = 0.0

        val results = round.players.mapIndexed { i, player ->
            if (i == bankerIdx) {
                PlayerResult(player, details = "Banker")
            } else {
                // A missing bet falls back to minBet, and every wager is clamped. With max 50, a
                // bet of 80 settles as 50.
                val wager = (bankerState.holeBets[hole]?.get(i) ?: minBet).coerceIn(minBet, maxBet)
                // The player's press and the banker's press-back multiply together. A wager of 10
                // with both set settles as 40.
                val pressFactor = (if (bankerState.holePresses[hole]?.get(i) == true) 2.0 else 1.0) *
                                  (if (bankerState.bankerPressBack[hole] == true) 2.0 else 1.0)
                val amount = wager * pressFactor
                val playerNet = round.netScore(hole, i)
                when {
                    // A lower net score beats the banker, and a tie is a push.
                    playerNet < bankerNet -> { bankerWinnings -= amount; PlayerResult(player, 1.0, amount, "Won $${"%.2f".format(amount)} vs Banker") }
                    playerNet > bankerNet -> { bankerWinnings += amount; PlayerResult(player, 0.0, -amount, "Lost $${"%.2f".format(amount)} to Banker") }
                    else -> PlayerResult(player, details = "Push")
                }
            }
        }
        // The banker's entry is rebuilt after the loop because bankerWinnings is only complete
        // once every player has been settled. The banker earns 1 point only when that net is
        // positive.
        return results.mapIndexed { i, r ->
            if (i == bankerIdx) PlayerResult(r.player, if (bankerWinnings > 0) 1.0 else 0.0, bankerWinnings, "Banker ${"%+.2f".format(bankerWinnings)}")
            else r
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val pts = DoubleArray(round.players.size)
        val win = DoubleArray(round.players.size)
        // Unscored holes add nothing, so partial rounds total only the finished holes.
        for (h in 1..round.holeCount) {
            if (round.holeIsScored(h)) {
                holeResult(round, h).forEachIndexed { i, r ->
                    pts[i] += r.points
                    win[i] += r.winnings
                }
            }
        }
        return round.players.mapIndexed { i, p ->
            PlayerResult(p, pts[i], win[i], "%+.2f".format(win[i]))
        }
    }
}
