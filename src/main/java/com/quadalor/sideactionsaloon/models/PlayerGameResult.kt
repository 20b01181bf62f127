/*
 * Immutable record of one player's name, fractional winnings and free-text details.
 */
package com.quadalor.sideactionsaloon.models

data class PlayerGameResult(
    val name: String,
    val winnings: Double,
    val details: String,
)
