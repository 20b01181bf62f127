/*
 * Round-wide Hammer setup: base stake, team player indices and per-hole state.
 */
package com.quadalor.sideactionsaloon.games

data class HammerState(
    val baseStake: Double = 20.0,
    val team1: List<Int> = emptyList(),
    val team2: List<Int> = emptyList(),
    val holeStates: Map<Int, HammerHoleState> = emptyMap()
)
