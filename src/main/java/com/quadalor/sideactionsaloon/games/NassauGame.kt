package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.ScoringMode

/**
 * Team Nassau: Front 9, Back 9 and Total (rounds of 10 or more holes), each
 * settled between the two teams for `stakePerUnit`, plus manual presses that
 * run from their start hole to the end of the nine they started in.
 *
 * `presses` is a plain list appended to by the caller; presses are never
 * added automatically.
 */
class NassauGame(val stakePerUnit: Double = 5.0) {
    /** A single settled wager over a range of holes. */
    private data class Bet(val label: String, val holes: IntRange)

    /**
     * Front is always listed. Back needs 10 or more holes. A press counts only if its start hole
     * is within the round, and presses starting past 18 get an empty range.
     */
    private fun bets(state: NassauState, holeCount: Int): List<Bet> {
        val list = mutableListOf<Bet>()
        list += Bet("Front", 1..9)
        if (holeCount >= 10) list += Bet("Back", 10..18)
        state.presses.forEachIndexed { i, press ->
            if (press.startHole <= press.segmentEnd && press.startHole <= holeCount) {
                // The press number is its position in the full list, so skipped presses leave gaps
                // in the numbering.
                list += Bet("Press ${i + 1}", press.startHole..press.segmentEnd)
            }
        }
        return list
    }

    private fun teams(round: Round): Pair<List<Int>, List<Int>> {
        val state = round.gameState.nassau
        val defaults = defaultNassauTeams(round.players.size)
        // Use the setup-chosen assignments, keeping only seats in range for
        // this round's roster. If either side ends up empty, fall back to the
        // default split.
        val team1 = state.team1.filter { it in round.players.indices }
        val team2 = state.team2.filter { it in round.players.indices }
        if (team1.isEmpty() || team2.isEmpty()) return defaults
        return team1 to team2
    }

    fun calculateResults(round: Round): List<PlayerResult> {
        val state = round.gameState.nassau
        val (team1, team2) = teams(round)
        val net = round.scoringMode == ScoringMode.NET
        var payoutOnT1 = 0.0
        val parts = mutableListOf<String>()

        fun settle(label: String, differential: Int) {
            when {
                differential > 0 -> { payoutOnT1 += stakePerUnit; parts += "$label: T1" }
                differential < 0 -> { payoutOnT1 -= stakePerUnit; parts += "$label: T2" }
                else -> parts += "$label: push"
            }
        }

        var frontDifferential = 0
        var backDifferential = 0
        for (bet in bets(state, round.holeCount)) {
            val tally = MatchPlayCore.segmentTally(round, bet.holes, team1, team2, net)
            // A bet with no played holes is neither settled nor shown in the summary.
            if (tally.played == 0) continue
            settle(bet.label, tally.differential)
            // These remain 0 when a nine is unplayed, so the aggregate Total counts that nine as a
            // push.
            if (bet.label == "Front") frontDifferential = tally.differential
            if (bet.label == "Back") backDifferential = tally.differential
        }

        if (round.holeCount >= 10) {
            val total = MatchPlayCore.segmentTally(round, 1..18, team1, team2, net)
            if (total.played > 0) {
                // With `totalIsAggregate` the Total is settled from the signs
                // of the Front and Back results instead of the 18-hole
                // differential.
                if (state.totalIsAggregate) {
                    // Front +3 and Back -1 gives 1 + -1 = 0, a push. Front +2 and Back 0 gives +1,
                    // so team 1 wins.
                    val aggregate = (if (frontDifferential > 0) 1 else if (frontDifferential < 0) -1 else 0) +
                        (if (backDifferential > 0) 1 else if (backDifferential < 0) -1 else 0)
                    settle("Total", aggregate)
                } else {
                    settle("Total", total.differential)
                }
            }
        }

        val detail = parts.joinToString(" · ")
        // Keeps the divisor at least 1.
        val team1Size = kotlin.math.max(team1.size, 1)
        val team2Size = kotlin.math.max(team2.size, 1)

        return round.players.mapIndexed { index, player ->
            val onTeam1 = index in team1
            val onTeam2 = index in team2
            // A floor of 0.01 avoids dividing by zero when the stake is zero or negative.
            val stakeDivisor = kotlin.math.max(stakePerUnit, 0.01)

            // Team 1 players' share is scaled by the ratio of the team sizes;
            // team 2 players take the negated team total.
            val personal = when {
                // With payoutOnT1 +10 and 1 vs 2, the team 1 player gets 10 * 2 / 1 = +20 and each
                // team 2 player gets -10, so the sum is zero.
                onTeam1 -> (payoutOnT1 * team2Size) / team1Size
                // A seat listed on both sides is paid as team 1, because team 1 is checked first.
                onTeam2 -> -payoutOnT1
                else -> 0.0
            }

            PlayerResult(
                player,
                personal / stakeDivisor,
                personal,
                when { onTeam1 || onTeam2 -> detail; else -> "Sitting out" },
            )
        }
    }

    // MARK: - Hole result

    fun holeResult(round: Round, hole: Int): List<PlayerResult> {
        val (team1, team2) = teams(round)
        val net = round.scoringMode == ScoringMode.NET
        val outcome = MatchPlayCore.holeResult(round, hole, team1, team2, net)
        return round.players.mapIndexed { index, player ->
            val onTeam1 = index in team1
            val text = when (outcome) {
                MatchPlayCore.HoleOutcome.NOT_PLAYED -> ""
                MatchPlayCore.HoleOutcome.HALVED -> "Halved"
                // TEAM_A is team 1 because team 1 is passed first. Players on neither side get the
                // team 2 wording.
                MatchPlayCore.HoleOutcome.TEAM_A -> if (onTeam1) "Won hole" else "Lost hole"
                MatchPlayCore.HoleOutcome.TEAM_B -> if (onTeam1) "Lost hole" else "Won hole"
            }
            PlayerResult(player, 0.0, 0.0, text)
        }
    }

    // MARK: - Live standing helper

    /** Segment differential from team1's perspective (+ = team1 up), using
     * whatever team assignments are currently configured. */
    fun standing(round: Round, holes: IntRange): Int =
        MatchPlayCore.segmentTally(
            round,
            holes,
            teams(round).first,
            teams(round).second,
            round.scoringMode == ScoringMode.NET,
        ).differential

    /** How many presses each player's side has declared, keyed by player
     * name. Every member of the pressing side is counted once per press. */
    fun pressCountsByPlayerName(round: Round): Map<String, Int> {
        val (team1, team2) = teams(round)
        val counts = mutableMapOf<String, Int>()
        for (press in round.gameState.nassau.presses) {
            // Side 0 is team 1. Any other value counts for team 2.
            val side = if (press.side == 0) team1 else team2
            for (seat in side) {
                // Seats outside the roster are skipped. Players with the same name share one
                // count.
                val name = round.players.getOrNull(seat)?.name ?: continue
                counts[name] = (counts[name] ?: 0) + 1
            }
        }
        return counts
    }
}

/** Default team split by player count: 1 vs 1 for two players, 1 vs 2 for
 * three, otherwise seats 0 and 1 against seats 2 and 3. */
fun defaultNassauTeams(playerCount: Int): Pair<List<Int>, List<Int>> = when (playerCount) {
    // Any other count, including 0 and 1, gets the four-seat split. Seats 4 and above sit out.
    2 -> listOf(0) to listOf(1)
    3 -> listOf(0) to listOf(1, 2)
    else -> listOf(0, 1) to listOf(2, 3)
}
