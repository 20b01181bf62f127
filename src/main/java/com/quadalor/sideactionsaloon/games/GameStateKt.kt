@file:JvmName("GameStateKt")

package com.quadalor.sideactionsaloon.games

/**
 * Default Hammer team splits for a given player count.
 *
 * Returns `(team1, team2)` as player indices.
 */
fun defaultHammerTeams(playerCount: Int): Pair<List<Int>, List<Int>> = when (playerCount) {
    // Two players go one against one.
    2 -> listOf(0) to listOf(1)
    3 -> listOf(0) to listOf(1, 2)  // player 0 alone against players 1 and 2
    else -> listOf(0, 1) to listOf(2, 3)
}
