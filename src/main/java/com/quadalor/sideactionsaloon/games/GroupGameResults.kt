/*
 * Holds one group game's per-player hole cells, totals, standings, payouts and summary.
 */
package com.quadalor.sideactionsaloon.games

data class GroupGameResults(
    val playerHoles: List<List<GroupHoleResult?>>,
    val totals: List<String>,
    val standings: List<Int>,
    val payouts: List<Double>,
    val summary: String
)
