/*
 * Settles a two-team Hammer side game hole by hole and over a whole round. holeResult takes each
 * hole's stake and winner from the round's Hammer state, then splits the stake across each side's
 * players. calculateResults adds up those per-hole results for holes 1 to holeCount.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

// ── Hammer ────────────────────────────────────────────────────────────────────
// Two teams play each hole for the current stake. The team with the lower best
// net score wins; equal best scores push. A fold concedes the hole to the other
// team. Each side's amount is the stake split across its players.
class HammerGame(val stakePerUnit: Double = 20.0) {

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val hs = round.gameState.hammer
        val holeState = hs.holeStates[hole]
        val foldedTeam = holeState?.foldedTeam
        val scored = round.holeIsScored(hole)
        // A hole with no scores and no fold gives everyone zero and a blank note.
        if (!scored && foldedTeam == null) {
            return round.players.map { PlayerResult(it, 0.0, 0.0, "") }
        }

        // Fall back to the default split when no teams have been chosen
        val (baseTeam1, baseTeam2) = if (hs.team1.isEmpty() && hs.team2.isEmpty())
            defaultHammerTeams(round.players.size)
        else
            hs.team1 to hs.team2

        // The stake is the hole's own currentStake, then baseStake if it is positive, then
        // stakePerUnit.
        val stake = holeState?.currentStake
            ?: hs.baseStake.takeIf { it > 0 } ?: stakePerUnit

        val aWinsHole = when {
            // foldedTeam 1 means team2 folded, so team1 takes the hole, and 0 means team1 folded.
            // Any other value is settled by scores.
            foldedTeam == 1 -> true
            foldedTeam == 0 -> false
            else -> {
                val team1Scores = baseTeam1.filter { it < round.players.size }
                    .map { round.netScore(hole, it) }
                val team2Scores = baseTeam2.filter { it < round.players.size }
                    .map { round.netScore(hole, it) }
                // A team with no player index inside the player range gets 99. It loses unless the
                // other team also gets 99, which pushes.
                val m1 = team1Scores.minOrNull() ?: 99
                val m2 = team2Scores.minOrNull() ?: 99
                if (m1 == m2) return round.players.map {
                    PlayerResult(it, 0.0, 0.0, "Push")
                }
                m1 < m2
            }
        }

        val sizeWinTeam = if (aWinsHole) baseTeam1.size else baseTeam2.size
        val sizeLoseTeam = if (aWinsHole) baseTeam2.size else baseTeam1.size
        // Each winner gets the stake divided by the winning team's size, and each loser pays the
        // stake divided by the losing team's size. For example, a stake of 20 with a 1-vs-3 split
        // gives the lone winner +20 and each loser -6.67.
        val winAmount = if (sizeWinTeam == 0) 0.0 else stake / sizeWinTeam
        val lossAmount = if (sizeLoseTeam == 0) 0.0 else stake / sizeLoseTeam

        val folded = foldedTeam != null
        return round.players.mapIndexed { idx, player ->
            val winNote = if (folded) "Opponent folded" else "Won hole"
            val loseNote = if (folded) "Folded" else "Lost hole"
            // Any player not listed in team1 counts as team2 and takes team2's result.
            val isTeam1 = idx in baseTeam1
            val wins = (isTeam1 && aWinsHole) || (!isTeam1 && !aWinsHole)
            if (wins) PlayerResult(player, 1.0, winAmount, winNote)
            else PlayerResult(player, 0.0, -lossAmount, loseNote)
        }
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val totalPoints = DoubleArray(round.players.size)
        val totalWinnings = DoubleArray(round.players.size)
        for (hole in 1..round.holeCount) {
            val state = round.gameState.hammer.holeStates[hole]
            val folded = state?.foldedTeam != null
            // This is the same test as holeResult's early return, so a skipped hole would add
            // nothing anyway.
            if (!round.holeIsScored(hole) && !folded) continue
            holeResult(round, hole).forEachIndexed { idx, r ->
                totalPoints[idx] += r.points
                totalWinnings[idx] += r.winnings
            }
        }
        return round.players.mapIndexed { idx, player ->
            val pts = totalPoints[idx]
            val winnings = totalWinnings[idx]
            PlayerResult(
                player,
                pts,
                winnings,
                "%+.2f".format(winnings)
            )
        }
    }
}
