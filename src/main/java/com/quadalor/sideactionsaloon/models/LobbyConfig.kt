package com.quadalor.sideactionsaloon.models

/** Setup inputs of a lobby. */
data class LobbyConfig(
    val flavor: LobbyFlavor,
    val capacity: Int,
    val course: Course,
    val scoringMode: ScoringMode,
    val selectedGames: List<GameType>,
    val gameStakes: List<Double>,
    val stakeMultiplier: Double,
)
