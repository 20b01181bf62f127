/*
 * Chaos data keyed by hole: the assigned card, the skill winner's index and the Greenie Blitz
 * hitters.
 */
package com.quadalor.sideactionsaloon.games

data class ChaosState(
    val assignments: Map<Int, ChaosCardType> = emptyMap(),
    val skillWinners: Map<Int, Int?> = emptyMap(),
    val greenieBlitzHits: Map<Int, Set<Int>> = emptyMap()
)
