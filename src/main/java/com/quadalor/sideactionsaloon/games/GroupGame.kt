package com.quadalor.sideactionsaloon.games

import com.quadalor.sideactionsaloon.models.GroupGameType
import com.quadalor.sideactionsaloon.models.Round

// Contract shared by the round-level group games.
interface GroupGame {
    /**
     * The type this instance was built for by makeGroupGame.
     */
    val gameType: GroupGameType
    val buyIn: Double
    fun results(round: Round): GroupGameResults
}
