/*
 * Pairs a game's name with each player's result in that game.
 */
package com.quadalor.sideactionsaloon.models

data class GameResultRecord(
    val gameName: String,
    val results: List<PlayerGameResult>,
)
