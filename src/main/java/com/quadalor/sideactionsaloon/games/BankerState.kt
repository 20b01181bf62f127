/*
 * Holds the bet limits and the per-hole maps keyed by hole number. The inner maps are keyed by
 * player index.
 */
package com.quadalor.sideactionsaloon.games

data class BankerState(
    val minBet: Double = 1.0,
    val maxBet: Double = 50.0,
    val holeBets: Map<Int, Map<Int, Double>> = emptyMap(),
    val holePresses: Map<Int, Map<Int, Boolean>> = emptyMap(),
    val bankerPressBack: Map<Int, Boolean> = emptyMap(),
    val bankerOverride: Map<Int, Int> = emptyMap()
)
