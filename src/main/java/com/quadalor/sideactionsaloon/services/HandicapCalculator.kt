package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.Player
import kotlin.math.abs
import kotlin.math.roundToInt

object HandicapCalculator {

  /** Standard course handicap (full round): HI × (Slope / 113) + (Rating - Par). */
  fun courseHandicap(
    index: Double,
    slopeRating: Double,
    courseRating: Double,
    par: Int,
  ): Int {
    // Example: index 10.0, slope 130, rating 71.5, par 72 gives 10 × 1.1504 − 0.5 = 11.004, which
    // rounds to 11.
    val exact = index * (slopeRating / 113.0) + (courseRating - par)
    return roundedAwayFromZero(exact)
  }

  /** Resolved full-round (18-hole) par. */
  internal fun coursePar18(course: Course): Int = course.par18 ?: if (course.holes.size == 18) course.holes.sumOf { it.par } else 72

  /**
   * Assigns each player's course handicap; players without an index get 0.
   * 9-hole rounds halve it (rounded away from zero).
   */
  fun applyHandicaps(players: List<Player>, course: Course, holeCount: Int): List<Player> {
    // With these defaults the slope factor is 1, and on a par-72 course the rating term is 0. The
    // course handicap is then the index rounded.
    val slope = course.slopeRating ?: 113.0
    val rating = course.courseRating ?: 72.0
    val par18 = coursePar18(course)
    return players.map { player ->
      val ch = player.handicapIndex?.let { idx ->
        val full = courseHandicap(idx, slope, rating, par18)
        // The already-rounded full value is halved, so 15 becomes 7.5 and then 8.
        if (holeCount == 9) roundedAwayFromZero(full / 2.0) else full
      } ?: 0
      player.copy(courseHandicap = ch)
    }
  }

  /**
   * Strokes received on a hole: one when the course handicap reaches the hole's handicap
   * rating, two when it reaches rating + 18. A course handicap of 0 or less receives none.
   */
  fun strokesOnHole(courseHandicap: Int, holeHandicapRating: Int): Int =
    when {
      courseHandicap <= 0 -> 0
      // Example: a course handicap of 20 gets two strokes on the hole rated 2 and one on the hole
      // rated 3.
      courseHandicap >= holeHandicapRating + 18 -> 2
      courseHandicap >= holeHandicapRating -> 1
      else -> 0
    }

  private fun roundedAwayFromZero(value: Double): Int {
    // roundToInt would turn −2.5 into −2. Rounding the magnitude gives −3, which mirrors 2.5
    // becoming 3.
    val abs = abs(value).roundToInt()
    return if (value < 0) -abs else abs
  }
}
