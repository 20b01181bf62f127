package com.quadalor.sideactionsaloon.models

/**
 * A course's scorecard. Holes are looked up by number 1..holeCount; par18 is the par of the full 18
 * when known, and ratings are null when the source gave none.
 */
data class Course(
    val name: String,
    val city: String = "",
    val state: String = "",
    val country: String = "",
    val holes: List<HoleInfo> = emptyList(),
    val slopeRating: Double? = null,
    val courseRating: Double? = null,
    val par18: Int? = null,
) {
    val holeCount: Int get() = holes.size

    /** City and state as one place line; blank parts are skipped, as in [CourseSearchResult]. */
    val location: String
        get() = listOf(city, state).filter { it.isNotBlank() }.joinToString(", ")

    /**
     * The holes a [HoleSelection] plays. Back 9 renumbers its holes 1-9 (the round looks holes up
     * by number) and keeps each hole's displayNumber.
     */
    fun sliced(selection: HoleSelection): Course {
        val sorted = holes.sortedBy { it.number }
        val count = if (selection == HoleSelection.FULL18) minOf(18, sorted.size) else selection.holeCount(sorted.size)
        val start = if (selection == HoleSelection.BACK9 && sorted.size >= 18) 9 else 0
        val kept = sorted.drop(start).take(count).mapIndexed { i, hole -> hole.copy(number = i + 1) }
        return copy(holes = kept)
    }
}
