package com.quadalor.sideactionsaloon.models

import com.quadalor.sideactionsaloon.services.HandicapCalculator
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelsTest {

    @Test
    fun backNineOfEighteenIsRenumberedSoRoundLooksUpTheRightHoles() {
        val course = CourseFactory.standardCourse(holeCount = 18)
        val back = course.sliced(HoleSelection.BACK9)
        val round = Round(
            inviteCode = "ABC234", course = back, players = listOf(Player("Ann", courseHandicap = 10)),
            selectedGames = emptyList(), gameStakes = emptyList(), scoringMode = ScoringMode.NET,
            scores = List(9) { listOf(5) },
        )
        assertEquals(9, round.holeCount)
        // Round hole 1 is the course's hole 10 (par 4, rated 10), hole 3 is hole 12 (par 4), hole 4 is 13 (par 3).
        assertEquals(listOf(4, 5, 4, 3), (1..4).map { round.par(it) })
        assertEquals((10..18).toList(), (1..9).map { round.displayNumber(it) })
        // Handicap 10 gets a stroke on hole 10 (rated 10), none on hole 11 (rated 11).
        assertEquals(listOf(4, 5), (1..2).map { round.netScore(it, 0) })
        assertEquals(45, round.totalScore(0))

        assertEquals((1..9).toList(), course.sliced(HoleSelection.FRONT9).holes.map { it.displayNumber })
        val big = Course(name = "Big", holes = (1..27).map { HoleInfo(it, 4) })
        assertEquals(18, big.sliced(HoleSelection.FULL18).holeCount)
        // A 9-hole course keeps its nine for a Back 9.
        assertEquals((1..9).toList(), CourseFactory.standardCourse(holeCount = 9).sliced(HoleSelection.BACK9).holes.map { it.displayNumber })
    }

    @Test
    fun nineHoleRoundHalvesTheCourseHandicap() {
        val players = listOf(Player("Ann", handicapIndex = 15.0), Player("Bob"))
        val full = CourseFactory.standardCourse(holeCount = 18)
        val nine = CourseFactory.standardCourse(holeCount = 9)
        assertEquals(listOf(15, 0), HandicapCalculator.applyHandicaps(players, full, full.holeCount).map { it.courseHandicap })
        // 15 / 2 = 7.5 rounds away from zero to 8; the 9-hole course still rates against par 72.
        assertEquals(listOf(8, 0), HandicapCalculator.applyHandicaps(players, nine, nine.holeCount).map { it.courseHandicap })
    }
}
