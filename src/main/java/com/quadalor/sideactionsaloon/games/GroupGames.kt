/*
 * Picks the group game for a type. Only match play and the fallback team stroke play take team
 * lists; these default to players 0,1 against 2,3 when there are four players, and to player 0
 * against player 1 otherwise.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType

// Factory for the round-level group games.
fun makeGroupGame(
    type: GroupGameType,
    buyIn: Double,
    playerCount: Int,
    team1: List<Int> = if (playerCount == 4) listOf(0, 1) else listOf(0),
    team2: List<Int> = if (playerCount == 4) listOf(2, 3) else listOf(1)
): GroupGame = when (type) {
    GroupGameType.STROKE_PLAY -> NetStrokePlayGame(buyIn)
    GroupGameType.STABLEFORD -> StablefordGame(buyIn)
    GroupGameType.MATCH_PLAY -> MatchPlayGroupGame(buyIn, team1, team2)
    else -> TeamStrokePlayGame(type, buyIn, team1, team2)
}

/** Empty results shown before any score is recorded. */
internal fun emptyResults() = GroupGameResults(emptyList(), emptyList(), emptyList(), emptyList(), "No scores yet")
