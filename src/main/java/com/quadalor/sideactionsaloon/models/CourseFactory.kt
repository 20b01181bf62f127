/*
 * Builds a default course with no API data, and makes the random join code for a round.
 */
package com.quadalor.sideactionsaloon.models

import java.security.SecureRandom

object CourseFactory {
    fun standardCourse(name: String = "Quick Round", holeCount: Int = 18): Course {
        // Out-of-range counts are clamped, so 0 gives one hole and 30 gives 18.
        val clampedCount = holeCount.coerceIn(1, 18)
        val holes = (1..clampedCount).map { number ->
            HoleInfo(
                number = number,
                par = PAR_PATTERN[(number - 1) % PAR_PATTERN.size],
                handicapRating = number,  // sequential stroke index
            )
        }
        // Sums all 18 pars, so par18 and courseRating stay 72 even for shorter courses.
        val totalPar = PAR_PATTERN.sum()
        return Course(
            name = name,
            holes = holes,
            slopeRating = 113.0,
            courseRating = totalPar.toDouble(),
            par18 = totalPar,
        )
    }

    /** Par for each of 18 holes, totalling 72. */
    private val PAR_PATTERN = listOf(4, 4, 5, 3, 4, 4, 3, 5, 4, 4, 5, 4, 3, 4, 4, 3, 5, 4)
}

fun generateRoundInviteCode(): String {
    // The 31 symbols leave out 0, 1, I, L and O, and six draws give 31^6 possible codes.
    val alphabet = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
    val random = SecureRandom()
    return (0 until 6)
        .map { alphabet[random.nextInt(alphabet.length)] }
        .joinToString("")
}
