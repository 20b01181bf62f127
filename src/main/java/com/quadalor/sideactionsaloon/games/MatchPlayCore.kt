package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/**
 * Stateless match-play primitives shared by the match-play game types.
 *
 * All functions are pure arithmetic operating on [Round] data and return plain values.
 * A side is a [List] of player indices.
 */
object MatchPlayCore {

    /**
     * Outcome of a single hole comparison between two sides.
     */
    enum class HoleOutcome { TEAM_A, TEAM_B, HALVED, NOT_PLAYED }

    /**
     * Tally of match-play hole results across a segment (front-9, back-9, or full round).
     * [differential] > 0 means Team A is leading; < 0 means Team B leads.
     */
    data class SegmentTally(
        val teamAWins: Int = 0,
        val teamBWins: Int = 0,
        val halved: Int = 0,
        val played: Int = 0
    ) {
        val differential: Int get() = teamAWins - teamBWins
    }

    /**
     * Score a single hole for a team given the list of player indices on that team.
     * Out-of-range indices are ignored. Returns the lowest (net or gross) score among the
     * team's players, or null if any player on the team has not recorded a score or the
     * team has no valid players.
     */
    private fun holeTeamBall(round: Round, hole: Int, useNet: Boolean, team: List<Int>): Int? {
        var best: Int? = null
        for (i in team) {
            if (i < 0 || i >= round.players.size) continue
            var s = round.score(hole, i)
            // A score of zero or less counts as not recorded. One missing player voids the whole
            // team ball, even if a teammate has scored. The gross score is checked before
            // switching to net.
            if (s <= 0) return null
            if (useNet) s = round.netScore(hole, i)
            // Lowest ball wins. If every index is out of range, best stays null and the hole
            // counts as not played.
            best = minOf(best ?: Int.MAX_VALUE, s)
        }
        return best
    }

    /**
     * Score a single hole between two sides.
     *
     * @param round The [Round] to read scores from.
     * @param hole 1-based hole index.
     * @param teamA Player indices for side A.
     * @param teamB Player indices for side B.
     * @param useNet When true, compares net (handicap-applied) scores; false for gross.
     * @return [HoleOutcome] — which team won, halved, or not played (either team's score missing).
     */
    fun holeResult(
        round: Round,
        hole: Int,
        teamA: List<Int>,
        teamB: List<Int>,
        useNet: Boolean
    ): HoleOutcome {
        // If side A has no ball, side B is never evaluated.
        val a = holeTeamBall(round, hole, useNet, teamA) ?: return HoleOutcome.NOT_PLAYED
        val b = holeTeamBall(round, hole, useNet, teamB) ?: return HoleOutcome.NOT_PLAYED
        return when {
            a < b -> HoleOutcome.TEAM_A
            b < a -> HoleOutcome.TEAM_B
            else -> HoleOutcome.HALVED
        }
    }

    /**
     * Tally match-play hole results across a hole range (typically one 9).
     * Holes outside the round and holes where either side has not been played are skipped
     * ([SegmentTally.played] only counts fully-played holes).
     *
     * @param round The [Round] to read scores from.
     * @param holes Hole range to tally (1..9 for front, 10..18 for back, 1..18 for full round).
     * @param teamA Player indices for side A.
     * @param teamB Player indices for side B.
     * @param useNet When true, uses net scores; false for gross.
     */
    fun segmentTally(
        round: Round,
        holes: IntRange,
        teamA: List<Int>,
        teamB: List<Int>,
        useNet: Boolean
    ): SegmentTally {
        var aWins = 0
        var bWins = 0
        var halved = 0
        var played = 0
        for (h in holes) {
            // Holes beyond the round are skipped silently and never add to played.
            if (h < 1 || h > round.holeCount) continue
            when (holeResult(round, h, teamA, teamB, useNet)) {
                HoleOutcome.TEAM_A -> { aWins++; played++ }
                HoleOutcome.TEAM_B -> { bWins++; played++ }
                HoleOutcome.HALVED -> { halved++; played++ }
                HoleOutcome.NOT_PLAYED -> { /* skip */ }
            }
        }
        return SegmentTally(aWins, bWins, halved, played)
    }

    /**
     * Alternate-shot allowance: 50% of the team's combined course handicap, rounded to the
     * nearest whole number (0.5 rounds up).
     *
     * Returns 0 if the combined course handicap is non-positive.
     */
    fun alternateShotAllowance(combinedCourseHandicap: Int): Int {
        // Non-positive input returns 0 here, so the integer rounding below only ever sees positive
        // values.
        if (combinedCourseHandicap <= 0) return 0
        // Integer half-up rounding of x/2. For 15: (75+5)/10 = 8. For 14: (70+5)/10 = 7.
        return (combinedCourseHandicap * 5 + 5) / 10
    }

    /**
     * Strokes the higher-handicap side receives on a hole, given a side-vs-side CH
     * differential: one stroke when the hole's handicap rating (stroke index, 1 = toughest)
     * is `<= diff` (capped at 18), and a second stroke on the hardest `diff - 18` holes when
     * the differential exceeds 18.
     */
    fun sideStrokes(diff: Int, holeHandicapRating: Int): Int {
        // A rating of zero or below means the hole gets no strokes.
        if (diff <= 0 || holeHandicapRating <= 0) return 0
        var s = 0
        // With diff 5, ratings 1 to 5 get one stroke. With diff 20, every hole gets at least one
        // stroke.
        if (holeHandicapRating <= minOf(diff, 18)) s += 1
        // With diff 20, ratings 1 and 2 get a second stroke, for a total of 2.
        if (diff > 18 && holeHandicapRating <= diff - 18) s += 1
        return s
    }

    /**
     * Team ball gross for alternate-shot: lowest gross among the team's players.
     * Out-of-range indices are ignored. Returns null if any player on the team has not
     * recorded a score or the team has no valid players.
     */
    private fun alternateTeamBall(round: Round, hole: Int, team: List<Int>): Int? {
        var best: Int? = null
        for (i in team) {
            if (i < 0 || i >= round.players.size) continue
            val g = round.score(hole, i)
            // Same rule as holeTeamBall: any unrecorded player voids the team ball.
            if (g <= 0) return null
            best = minOf(best ?: Int.MAX_VALUE, g)
        }
        return best
    }

    /**
     * Alternate-shot hole result with strokes adjustments for each side.
     *
     * @param strokesA Strokes subtracted from side A's team ball before comparison.
     * @param strokesB Strokes subtracted from side B's team ball before comparison.
     *   Pass 0 for both to get a straight gross comparison.
     */
    fun alternateShotResult(
        round: Round,
        hole: Int,
        teamA: List<Int>,
        teamB: List<Int>,
        strokesA: Int,
        strokesB: Int
    ): HoleOutcome {
        val a = alternateTeamBall(round, hole, teamA) ?: return HoleOutcome.NOT_PLAYED
        val b = alternateTeamBall(round, hole, teamB) ?: return HoleOutcome.NOT_PLAYED
        // With a=5, strokesA=1 and b=4, strokesB=0, both sides net 4 and the hole is halved.
        val aNet = a - strokesA
        val bNet = b - strokesB
        return when {
            aNet < bNet -> HoleOutcome.TEAM_A
            bNet < aNet -> HoleOutcome.TEAM_B
            else -> HoleOutcome.HALVED
        }
    }
}
