/*
 * Names which holes are played. `holeCount` caps either nine at 9, so a 6-hole course gives 6,
 * while FULL18 returns the course's count unchanged.
 */
package com.quadalor.sideactionsaloon.models

// ========================================
// HOLE SELECTION
// ========================================

enum class HoleSelection(val rawValue: String) {
    FRONT9("Front 9"),
    BACK9("Back 9"),
    FULL18("Full 18");

    fun holeCount(courseHoleCount: Int): Int = when (this) {
        FRONT9, BACK9 -> minOf(9, courseHoleCount)
        FULL18 -> courseHoleCount
    }

    companion object {
        fun fromRaw(raw: String?): HoleSelection? = entries.firstOrNull { it.rawValue == raw }
    }
}
