/*
 * Describes one named tee, with optional slope and course ratings and its list of holes.
 */
package com.quadalor.sideactionsaloon.models

data class TeeInfo(
    val name: String,
    val slopeRating: Double?,
    val courseRating: Double?,
    val holes: List<HoleInfo>,
)
