package com.quadalor.sideactionsaloon.games

/** Setup config for Nassau. `team1`/`team2` empty means "use the default
 * split" - see [defaultNassauTeams]. `presses` accumulate during scoring.
 * `totalIsAggregate` settles the Total from the signed Front and Back
 * results instead of the 18-hole differential; defaults false. */
data class NassauState(
    val team1: List<Int> = emptyList(),
    val team2: List<Int> = emptyList(),
    val presses: List<NassauPress> = emptyList(),
    val totalIsAggregate: Boolean = false,
)
