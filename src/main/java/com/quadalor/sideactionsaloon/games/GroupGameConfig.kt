package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType

// Group-game setup: the selected type + buy-in and the team assignments
// by player index.
data class GroupGameConfig(
    val type: GroupGameType,
    val buyIn: Double,
    val team1: List<Int>,
    val team2: List<Int>
) {
    /**
     * Player count is the combined team sizes, so a player on neither team is not counted.
     */
    fun makeGame(): GroupGame =
        makeGroupGame(type, buyIn, team1.size + team2.size, team1, team2)
}
