/*
 * Holds one course search row; display name and location are recomputed on every read.
 */
package com.quadalor.sideactionsaloon.models

data class CourseSearchResult(
    val id: String,
    val clubName: String,
    val courseName: String,
    val city: String,
    val state: String,
    val country: String,
) {
    val displayName: String
        get() = CourseNaming.composed(clubName, courseName)

    /**
     * Blank parts drop out, so a blank city with state "Texas" yields "Texas".
     */
    val location: String
        get() = listOf(city, state).filter { it.isNotBlank() }.joinToString(", ")
}
