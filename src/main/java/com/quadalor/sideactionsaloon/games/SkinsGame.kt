package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Each hole is a "skin" to the player with the sole lowest score on that hole.
 * Ties (no sole winner): if [carryOver], the skin carries to the next hole;
 * otherwise the hole's skin is simply lost.
 *
 * Stakes are net-per-skin: winnings = skins_won × stake × player_count − total_skins × stake.
 */
class SkinsGame(
    val stakePerUnit: Double = 1.0,
    val carryOver: Boolean = true
) {
    fun calculateResults(round: Round): List<PlayerResult> {
        val skins = mutableMapOf<Int, Int>() // player index -> skins won
        var carry = 0

        // Only scored holes count.
        for (hole in 1..round.holeCount) {
            if (!round.holeIsScored(hole)) continue
            val scores = round.players.indices.map { it to round.score(hole, it) }
            // Requires at least one player, because minOf throws on an empty list.
            val minScore = scores.minOf { it.second }
            val lowest = scores.filter { it.second == minScore }

            if (lowest.size == 1) {
                // A sole winner also takes every carried skin. If holes 1–2 tie and hole 3 has a
                // sole low score, that player gets 3 skins.
                val skinValue = 1 + if (carryOver) carry else 0
                skins[lowest[0].first] = (skins[lowest[0].first] ?: 0) + skinValue
                carry = 0
            } else {
                // Skins still carried after the last scored hole are never awarded.
                if (carryOver) carry += 1
                // else: skin lost entirely
            }
        }

        val totalSkins = skins.values.sum()

        return round.players.mapIndexed { index, player ->
            val won = skins[index] ?: 0
            // The total is zero-sum. With 4 players, stake 1, and skins won 3 and 1 (total 4), the
            // results are 3·4−4=8, 1·4−4=0, and −4 for each player with none.
            val earnings = won * stakePerUnit * round.players.size - totalSkins * stakePerUnit
            PlayerResult(
                player = player,
                points = won.toDouble(),
                winnings = earnings,
                details = "$won skin${if (won == 1) "" else "s"}"
            )
        }
    }
}

/**
 * Generate simple payment settlements from game results
 */
fun calculateSettlements(
    results: List<PlayerResult>,
    gameName: String
): List<Settlement> {
    // This greedy pass matches the biggest remaining winner (j) against the biggest remaining
    // loser (i).
    val sorted = results.sortedByDescending { it.winnings }
    val winnings = sorted.map { it.winnings }.toMutableList()
    val settlements = mutableListOf<Settlement>()

    var i = sorted.size - 1
    var j = 0
    while (j < i) {
        if (winnings[j] <= 0) {
            j++
            continue
        }
        if (winnings[i] >= 0) {
            i--
            continue
        }
        // Paying the smaller amount zeroes one side, so a pointer moves next pass. For +6,+2,−3,−5
        // the payments are 5, 1, then 2.
        val paymentAmount = minOf(winnings[j], -winnings[i])
        // Sub-0.001 floating-point residue makes no settlement, but the balances are still
        // adjusted.
        if (paymentAmount > 0.001) {
            settlements.add(
                Settlement(
                    from = sorted[i].player,
                    to = sorted[j].player,
                    amount = paymentAmount,
                    gameName = gameName
                )
            )
        }
        winnings[j] -= paymentAmount
        winnings[i] += paymentAmount
    }

    return settlements
}
