package com.quadalor.sideactionsaloon.models

/**
 * One player's net total in an event, tagged with their foursome.
 */
data class PlayerEventResult(
    val player: Player,
    val netTotal: Int,
    val foursomeIndex: Int   // which foursome this player is in
)
