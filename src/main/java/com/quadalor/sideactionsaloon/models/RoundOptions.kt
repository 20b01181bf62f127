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
