/*
 * Settles chaos cards of the skill-challenge category by moving stakePerUnit amounts from losing
 * players to winning players. holeResult looks up the card assigned to a hole and hands skill
 * challenges to skillChallengeResult, while any other card, or no card, gives everyone an empty
 * result. calculateResults runs the same helper over every skill-challenge hole in ascending order
 * and totals the winnings. All of it reads round.gameState.chaos, whose maps are keyed by hole
 * number and hold player indices as values.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Chaos Cards — Round-level skill challenges.
 * Set `stakePerUnit` to change the value of every skill challenge verdict.
 */
class ChaosCardGame(val stakePerUnit: Double = 1.0) {

    /** Computes the result for one hole. */
    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val card = round.gameState.chaos.assignments[hole]
        if (card?.category == ChaosCategory.SKILL_CHALLENGE) {
            return skillChallengeResult(round, hole, card)
        }
        return round.players.map { PlayerResult(it) }
    }

    /** Sums winnings and won challenges across all skill challenge holes. */
    fun calculateResults(round: Round): List<PlayerResult> {
        val totalWinnings = DoubleArray(round.players.size)
        val wins = Array(round.players.size) { mutableListOf<String>() }

        round.gameState.chaos.assignments
            .filter { it.value.category == ChaosCategory.SKILL_CHALLENGE }
            .keys.sorted()
            .forEach { hole ->
                val card = round.gameState.chaos.assignments[hole] ?: return@forEach
                skillChallengeResult(round, hole, card).forEachIndexed { i, r ->
                    totalWinnings[i] += r.winnings
                    // A card is listed only on holes where that player's winnings were positive.
                    if (r.winnings > 0) wins[i].add("${card.raw} (H$hole)")
                }
            }

        // Points is a flag set to 1 when the round's net winnings are positive, not a count of
        // challenges won.
        return round.players.mapIndexed { i, player ->
            PlayerResult(
                player, if (totalWinnings[i] > 0) 1.0 else 0.0, totalWinnings[i],
                if (wins[i].isEmpty()) "—" else wins[i].joinToString(", ")
            )
        }
    }

    private fun skillChallengeResult(round: Round, hole: Int, card: ChaosCardType): List<PlayerResult> {
        val n = round.players.size
        return when (card) {
            ChaosCardType.GREENIE_BLITZ -> {
                val par = round.par(hole)
                // A player counts as a hitter only when recorded in greenieBlitzHits for the hole
                // and scoring from 1 up to par minus one, so a score of 0, or par or worse, never
                // qualifies.
                val hitters = round.players.indices.filter { i ->
                    round.gameState.chaos.greenieBlitzHits[hole]?.contains(i) == true &&
                        round.score(hole, i) in 1 until par
                }
                round.players.mapIndexed { i, player ->
                    val hit = i in hitters
                    // Each hitter collects one stake from every non-hitter. With 4 players and 1
                    // hitter, the hitter gets +3 and the others -1 each; with 2 hitters, each
                    // hitter gets +2 and each of the others -2. No hitters means no money moves.
                    val won = if (hit) (n - hitters.size) * stakePerUnit
                    else if (hitters.isEmpty()) 0.0 else -hitters.size * stakePerUnit
                    PlayerResult(player, if (hit) 1.0 else 0.0, won, if (hit) "Greenie Blitz ✓" else "")
                }
            }

            ChaosCardType.TWO_BALL -> round.players.map { PlayerResult(it) }

            else -> {
                val winnerIdx = round.gameState.chaos.skillWinners[hole]
                if (hole !in round.gameState.chaos.skillWinners || winnerIdx == null) {
                    round.players.map { PlayerResult(it) }
                } else {
                    // The recorded winner takes one stake from each other player, so 4 players at
                    // stake 1 give the winner +3 and the others -1 apiece.
                    round.players.mapIndexed { i, player ->
                        if (i != winnerIdx) PlayerResult(player, winnings = -stakePerUnit)
                        else PlayerResult(player, 1.0, (n - 1) * stakePerUnit, "${card.raw} ✓")
                    }
                }
            }
        }
    }
}
