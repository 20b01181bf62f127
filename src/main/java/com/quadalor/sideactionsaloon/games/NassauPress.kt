package com.quadalor.sideactionsaloon.games

/**
 * A press: a new bet `side` opens from `startHole` through the end of
 * whatever segment it started in (hole 9 for a front-9 press, hole 18
 * for a back-9 press). `startHole <= 9` means "runs the front 9,"
 * everything else runs the back 9.
 */
data class NassauPress(val side: Int, val startHole: Int) {
    /**
     * A start at 13 gives 13..18. Any start at 9 or below, including 0 or negative, ends at 9.
     */
    val segmentEnd: Int get() = if (startHole <= 9) 9 else 18
}
