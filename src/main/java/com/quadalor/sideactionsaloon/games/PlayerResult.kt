package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Player

// ── Results ───────────────────────────────────────────────────────────────────

data class PlayerResult(
    val player: Player,
    val points: Double = 0.0,
    val winnings: Double = 0.0,
    val details: String = ""
)
