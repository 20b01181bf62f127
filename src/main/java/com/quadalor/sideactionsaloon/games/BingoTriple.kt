package com.quadalor.sideactionsaloon.games

/**
 * Per-hole Bingo-Bango-Bongo awards. Each field is the winning player's index, or null if nobody won that category.
 */
data class BingoTriple(
    val bingo: Int? = null,
    val bango: Int? = null,
    val bongo: Int? = null
)
