/*
 * Holds one player's name, optional profile id, net winnings and hole scores.
 */
package com.quadalor.sideactionsaloon.models

data class PlayerRecord(
    val name: String,
    val profileId: String? = null,
    val netWinnings: Double,
    val holeScores: List<Int>
)
