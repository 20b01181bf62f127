package com.quadalor.sideactionsaloon.games

/**
 * Per-hole stake override; a fold settles the hole without scores.
 */
data class HammerHoleState(
    val currentStake: Double,
    val foldedTeam: Int? = null   // team that folded: 0 = team1, 1 = team2
)
