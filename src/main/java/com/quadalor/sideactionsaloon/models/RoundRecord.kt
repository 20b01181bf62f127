package com.quadalor.sideactionsaloon.models

/**
 * History entry for a played round. The id is the roundId — one record per round.
 */
data class RoundRecord(
    val roundId: String,
    val date: Double,
    val courseName: String,
    val holeCount: Int,
    val gameNames: List<String>,
    val players: List<PlayerRecord>,
    val settlements: List<SettlementRecord>,
    val gameResults: List<GameResultRecord>? = null,
) {
    /** id == roundId. */
    val id: String get() = roundId
}
