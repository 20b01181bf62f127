package com.quadalor.sideactionsaloon.games

/**
 * Every field defaults to empty, so GameState() is a blank starting state; all fields are
 * read-only vals, so changes are made through copy().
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
