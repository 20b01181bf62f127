package com.quadalor.sideactionsaloon.models

/**
 * The host's optional round config: which holes are played and the multiplier applied to stakes.
 */
data class RoundOptions(
    val holeSelection: HoleSelection = HoleSelection.FULL18,
    val stakeMultiplier: Double = 1.0,
) {
    /**
     * Keeps the stakes in order: [5.0, 2.0] at 2.0 gives [10.0, 4.0].
     */
    fun scaled(stakes: List<Double>): List<Double> = stakes.map { it * stakeMultiplier }
}

// ── Host stake-multiplier choice ─────────────────────────────────────────────

/** The choice value that selects a custom multiplier entry. */
const val STAKE_MULTIPLIER_CUSTOM = "custom"

/** Resolve the multiplier control's selected [choice] + custom [custom] entry to the multiplier. A
 *  non-numeric, empty or non-positive custom entry falls back to 1.0; a non-numeric choice also
 *  falls back to 1.0. */
fun resolveStakeMultiplier(choice: String, custom: String): Double =
    when (choice) {
        // A custom entry of 0 or less falls back to 1.0, so a stake is never zeroed or negated.
        // Preset choices are parsed as they are.
        STAKE_MULTIPLIER_CUSTOM -> custom.toDoubleOrNull()?.takeIf { it > 0.0 } ?: 1.0
        else -> choice.toDoubleOrNull() ?: 1.0
    }

/** The host-typed group-games buy-in scaled by the given multiplier. A non-numeric entry counts as 0. */
fun scaledGroupBuyIn(typed: String, stakeMultiplier: Double): Double {
    // Scales through RoundOptions so the buy-in follows the same rule as per-game stakes.
    val opts = RoundOptions(stakeMultiplier = stakeMultiplier)
    // The list has exactly one element, so single() always succeeds. Example: "abc" at 2.0 gives
    // 0.0, and "10" at 1.5 gives 15.0.
    return opts.scaled(listOf(typed.toDoubleOrNull() ?: 0.0)).single()
}

/** Legal hole-selection options for a course. A short course (holeCount 1–17) has a single fixed
 *  option — its own hole count; anything else (full loop or unknown) offers both 9 and 18. */
fun holeOptionsFor(courseHoleCount: Int?): List<Int> =
    if (courseHoleCount != null && courseHoleCount in 1..17) listOf(courseHoleCount) else listOf(9, 18)

/** A requested hole count clamped to what [courseHoleCount] legally allows: requests that aren't a
 *  legal option fall back to the last legal option. */
fun reconcileHoles(courseHoleCount: Int?, requested: Int): Int =
    if (requested in holeOptionsFor(courseHoleCount)) requested else holeOptionsFor(courseHoleCount).last()

/** Premium is required when group games are used or any selected game is not in the free tier. */
fun selectionRequiresPremium(games: List<GameType>, hasGroupGames: Boolean): Boolean =
    hasGroupGames || games.any { !it.isFreeTier }
