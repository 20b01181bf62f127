/*
 * Bundles the state of every side game into one immutable value and picks default Hammer team
 * splits from the player count.
 */
package com.quadalor.sideactionsaloon.games

/**
 * Every field has an empty or fresh default, so GameState() is a valid starting point; changes go
 * through the generated copy.
 */
data class GameState(
    val closestToPin: Map<Int, Int> = emptyMap(),
    val greenies: Map<Int, Set<Int>> = emptyMap(),
    val sandies: Map<Int, Set<Int>> = emptyMap(),
    val bingoBangoBongo: Map<Int, BingoTriple> = emptyMap(),
    val landminesHazards: Map<Int, Map<Int, Set<Hazard>>> = emptyMap(),
    val dotsAchievements: Map<Int, Map<Int, Set<DotAchievement>>> = emptyMap(),
    val banker: BankerState = BankerState(),
    val wolfClassicPartners: Map<Int, Int?> = emptyMap(),
    val wolfScotchPartners: Map<Int, Int?> = emptyMap(),
    val hammer: HammerState = HammerState(),
    val chaos: ChaosState = ChaosState(),
    val nassau: NassauState = NassauState(),
    val matchPlay: MatchPlayState = MatchPlayState()
)

/**
 * Default Hammer team splits for a given player count.
 *
 * Returns `(team1, team2)` as player indices.
 */
fun defaultHammerTeams(playerCount: Int): Pair<List<Int>, List<Int>> = when (playerCount) {
    /**
     * Counts other than 2 or 3 fall to the last branch, so 5 players still get [0, 1] against [2,
     * 3].
     */
    2 -> listOf(0) to listOf(1)
    3 -> listOf(0) to listOf(1, 2)  // player 0 alone against players 1 and 2
    else -> listOf(0, 1) to listOf(2, 3)
}
