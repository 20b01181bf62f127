/*
 * Holds one payment of an amount from one player to another, tagged with the game's name.
 */
package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Player

data class Settlement(
    val from: Player,
    val to: Player,
    val amount: Double,
    val gameName: String
)
