/*
 * Scores a two-team net match hole by hole, then turns the difference in holes won into per-player
 * hole markers, status text, payouts, standings and a summary. The outcomes array is filled once
 * and shared by every player's row, so team membership alone decides whether a decided hole shows
 * W or L.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.Round
import kotlin.math.abs

/** Teams match play: 2 teams, hole-by-hole net match; winning team takes the pot, no money moves if halved. */
class MatchPlayGroupGame(
    override val buyIn: Double,
    val team1: List<Int>,
    val team2: List<Int>,
) : GroupGame {

    override val gameType = GroupGameType.MATCH_PLAY

    override fun results(round: Round): GroupGameResults {
        val n = round.players.size
        val holes = round.holeCount
        if (holes <= 0 || n <= 0) return emptyResults()

        // outcomes[h] = 0 (team1 won), 1 (team2 won), 2 (halved), null (missing data)
        val outcomes = arrayOfNulls<Int>(holes)
        var wins1 = 0
        var wins2 = 0
        for (h in 1..holes) {
            // A teammate without a score is skipped rather than voiding the hole, so a team ball
            // is null only when no teammate has scored.
            val b1 = team1.mapNotNull { idx ->
                if (round.score(h, idx) > 0) round.netScore(h, idx) else null
            }.minOrNull()
            val b2 = team2.mapNotNull { idx ->
                if (round.score(h, idx) > 0) round.netScore(h, idx) else null
            }.minOrNull()
            if (b1 != null && b2 != null) {
                when {
                    b1 < b2 -> { outcomes[h - 1] = 0; wins1++ }
                    b2 < b1 -> { outcomes[h - 1] = 1; wins2++ }
                    else -> outcomes[h - 1] = 2
                }
            }
            // either side without a score: outcomes[h-1] stays null and shows "-"
        }

        val playerHoles = (0 until n).map { p ->
            val inTeam1 = p in team1
            (0 until holes).map { h ->
                val o = outcomes[h]
                when {
                    o == null -> GroupHoleResult("-", false, false)          // missing data
                    o == 2   -> GroupHoleResult("H", false, false)           // halved
                    // Matches membership to the winning side, e.g. team1 won (o == 0) gives W to
                    // team1 players and L to the rest.
                    inTeam1 == (o == 0) -> GroupHoleResult("W", true, false)
                    else -> GroupHoleResult("L", false, true)
                }
            }
        }

        // Positive means team1 is up, e.g. 5 wins against 3 gives 2.
        val diff = wins1 - wins2
        val totals = (0 until n).map { p -> statusText(diff, p in team1) }
        // With 4 players at 10 each the pot is 40, so two winners get 20 each, a net of +10, while
        // the others pay 10 and payouts sum to zero.
        val pot = buyIn * n
        // Winning team: team1 wins if diff > 0, team2 wins if diff < 0, tie if 0
        val winners: List<Int>? = when {
            diff > 0 -> team1
            diff < 0 -> team2
            else -> null
        }
        val payouts = when {
            winners != null -> {
                val share = pot / winners.size
                (0 until n).map { p -> if (p in winners) share - buyIn else -buyIn }
            }
            else -> List(n) { 0.0 }
        }
        val standings = when {
            // Winners come first in their team order, then everyone else by index.
            winners != null -> winners + (0 until n).filter { it !in winners }
            else -> (0 until n).toList()
        }
        val summary = when {
            winners != null -> {
                val teamNames = winners.joinToString(" & ") { round.players[it].name }
                val share = pot / winners.size
                "$teamNames wins ${abs(diff)} up" +
                    if (buyIn > 0) " (\$${share.toInt()})" else ""
            }
            else -> "Match halved — all square"
        }
        return GroupGameResults(playerHoles, totals, standings, payouts, summary)
    }

    private fun statusText(diff: Int, isTeam1: Boolean): String {
        // Flips the sign to the player's own side, so diff -2 reads "2↓" for team1 and "+2" for
        // team2.
        val d = if (isTeam1) diff else -diff
        return when {
            d > 0 -> "+$d"
            d < 0 -> "${-d}↓"
            else  -> "AS"
        }
    }
}
