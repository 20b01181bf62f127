package com.quadalor.sideactionsaloon.models

import com.quadalor.sideactionsaloon.games.GameState

/**
 * Scores are indexed scores[hole-1][playerIndex]; a missing row or column reads as 0, the same as
 * an unscored hole.
 */
data class Round(
    val inviteCode: String,
    val course: Course,
    val players: List<Player>,
    val selectedGames: List<String>,
    val gameStakes: List<Double>,
    val scoringMode: ScoringMode,
    val currentHole: Int = 1,
    val isComplete: Boolean = false,
    val scores: List<List<Int>> = emptyList(), // scores[hole-1][playerIndex]; 0 = no score
    val gameState: GameState = GameState(),    // per-round wagering game state
    val stakeMultiplier: Double = 1.0,         // scales every stake; 1.0 by default
    // Code of the lobby this round was started from; null when there is none.
    val originLobbyCode: String? = null,
    // Id of the hosting device; null when not set.
    val hostDeviceId: String? = null,
) {
    /**
     * Comes from the course, not from scores.size, so the totals below count holes that have no
     * score row as 0.
     */
    val holeCount: Int get() = course.holeCount

    /**
     * Returns the raw score for the given hole (1-based) and player index.
     * Returns 0 if no score has been recorded yet.
     */
    fun score(hole: Int, playerIndex: Int): Int =
        scores.getOrNull(hole - 1)?.getOrNull(playerIndex) ?: 0

    /**
     * Returns the net score for the given hole and player index.
     * In GROSS mode this is the same as [score]. In NET mode each handicap
     * stroke is given on the [HoleInfo]'s handicap rating, and a player with
     * course handicap > 18 receives up to 2 strokes on the lowest-rated holes.
     * Anything past 36 clamps to 2. The result never drops below 0.
     */
    fun netScore(hole: Int, playerIndex: Int): Int {
        val raw = score(hole, playerIndex)
        val courseHandicap = players.getOrNull(playerIndex)?.courseHandicap
        // In GROSS mode, or for a player without a handicap, the raw score is returned unchanged.
        if (scoringMode != ScoringMode.NET || courseHandicap == null) return raw
        // A hole with no HoleInfo is treated as the hardest-numbered hole (18), so only a handicap
        // of 18 or more gets a stroke there.
        val holeRating = course.holes.firstOrNull { it.number == hole }?.handicapRating ?: 18
        // The clamp keeps an unscored hole (raw 0) at 0 instead of going negative.
        return (raw - strokesReceived(courseHandicap, holeRating)).coerceAtLeast(0)
    }

    /**
     * True once every player has a score on the given hole.
     * False for holes outside the round or when there are no players.
     */
    fun holeIsScored(hole: Int): Boolean {
        if (hole !in 1..holeCount) return false
        if (players.isEmpty()) return false
        for (i in players.indices) {
            // Treats 0 (no score) and any negative entry as unscored.
            if (score(hole, i) <= 0) return false
        }
        return true
    }

    /** Par for the given hole (1-based). Falls back to 4 if hole info isn't set. */
    fun par(hole: Int): Int =
        course.holes.firstOrNull { it.number == hole }?.par ?: 4

    /**
     * Displayed hole number for banners/labels. Falls back to the given
     * hole number for courses without matching HoleInfo.
     */
    fun displayNumber(hole: Int): Int =
        course.holes.firstOrNull { it.number == hole }?.displayNumber ?: hole

    /** Total score across all holes for the given player. */
    fun totalScore(playerIndex: Int): Int =
        (1..holeCount).sumOf { hole -> score(hole, playerIndex) }

    /** Front-nine score (holes 1–9) for the given player. */
    fun frontNine(playerIndex: Int): Int =
        (1..minOf(9, holeCount)).sumOf { hole -> score(hole, playerIndex) }

    /** Back-nine score (holes 10 onward) for the given player. Zero if the course has 9 holes or fewer. */
    fun backNine(playerIndex: Int): Int =
        if (holeCount <= 9) 0 else (10..holeCount).sumOf { hole -> score(hole, playerIndex) }

    // ── Private helpers ──────────────────────────────────────────────────────

    /**
     * Strokes a player receives on a hole at the given handicap rating.
     * A non-positive rating is treated as 18.
     */
    private fun strokesReceived(courseHandicap: Int, holeHandicapRating: Int): Int {
        if (courseHandicap <= 0) return 0
        val holeRating = if (holeHandicapRating > 0) holeHandicapRating else 18
        return when {
            // Example: handicap 22 on a hole rated 3 gives 2 strokes (22 >= 21); handicap 10 on a
            // hole rated 11 gives 0.
            courseHandicap >= 18 + holeRating -> 2
            courseHandicap >= holeRating -> 1
            else -> 0
        }
    }
}
