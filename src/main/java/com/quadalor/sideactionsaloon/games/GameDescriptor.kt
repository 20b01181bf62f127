package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.Round

/// One game = one descriptor. Its end-of-round net math lives in `makeResults`
/// (given the round and the stake), so the engine never names a game.
/// `hasLiveData` decides, from the GameState alone, whether this game has
/// data to settle this round.
data class GameDescriptor(
    val name: String,
    val makeResults: (Round, Double) -> List<PlayerResult>,
    val hasLiveData: (GameState) -> Boolean
)
