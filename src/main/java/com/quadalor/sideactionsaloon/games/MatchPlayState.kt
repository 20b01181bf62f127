/*
 * Match-play setup: the format, each side's player indices, and presses that run to the last hole.
 */
package com.quadalor.sideactionsaloon.games

data class MatchPlayState(
    val teamPlay: MatchPlayTeamPlay = MatchPlayTeamPlay.SINGLES,
    val team1: List<Int> = emptyList(),
    val team2: List<Int> = emptyList(),
    val presses: List<NassauPress> = emptyList(),
)
