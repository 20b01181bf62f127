/*
 * UI and service tests of course search against a local course API started by CourseApiStub. Each
 * test stores the address that start returns in the golfcourseapi.base system property and clears
 * it afterwards. UI tests reach the search through Host a Round and the Find button, while service
 * tests call GolfCourseApiService directly inside runBlocking.
 */
package com.quadalor.sideactionsaloon.services

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.quadalor.sideactionsaloon.MainActivity
import com.quadalor.sideactionsaloon.models.CourseLayoutGrouper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.courseapi.CourseApiStub

/** Course search against the golf-course API stand-in (stubs/courseapi), started on a free port. */
@RunWith(RobolectricTestRunner::class)
class CourseSearchTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun startStub() {
        // port = 0 lets the system choose a free port; the property is set before any test code
        // runs.
        System.setProperty("golfcourseapi.base", CourseApiStub.start(port = 0))
    }

    @After
    fun stopStub() {
        CourseApiStub.stop()
        System.clearProperty("golfcourseapi.base")
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openSearch() {
        waitFor("Host a Round")
        rule.onNodeWithText("Host a Round", substring = true).performClick()
        waitFor("Find ▸")
        // Scrolls the Find button into view before clicking, since it can sit below the visible
        // part of the setup form.
        rule.onNodeWithText("Find ▸").performScrollTo().performClick()
        waitFor("Course name or keyword")
    }

    private fun search(keyword: String) {
        // onNode requires exactly one node with a set-text action, the keyword field; replacing
        // the text means a second search does not append to the first.
        rule.onNode(hasSetTextAction()).performTextReplacement(keyword)
        rule.onNodeWithText("Search").performClick()
    }

    @Test
    fun hostFindsACourseAndItsNameAndPlaceShowInTheSetup() {
        openSearch()
        search("cedar hollow")
        waitFor("Cedar Hollow Golf Club - West")
        rule.onNodeWithText("Cedar Hollow Golf Club - West").performClick()
        waitFor("Millbrook, VT")
        rule.onNodeWithText("Cedar Hollow Golf Club - West").assertExists()
    }

    @Test
    fun searchGroupsAClubsLayoutsSortedAndDetailDecodesTheScorecard() = runBlocking {
        // Each layout of the club comes back once, sorted East before West, with the club name and
        // layout name kept apart.
        val found = CourseLayoutGrouper.dedupeSorted(GolfCourseApiService.search("millbrook"))
        assertEquals(listOf("1002" to "East", "1001" to "West"), found.map { it.id to it.courseName })
        assertTrue(found.all { it.clubName == "Cedar Hollow Golf Club" && it.location == "Millbrook, VT" })

        val course = GolfCourseApiService.courseDetail("1001")!!
        assertEquals("Cedar Hollow Golf Club - West", course.name)
        assertEquals(18, course.holeCount)
        assertEquals(72, course.par18)
        assertEquals(134.0, course.slopeRating!!, 0.0)
        assertEquals(72.4, course.courseRating!!, 0.0)
        // holes[1] is the second hole: par 5, 538 yards, stroke index 3.
        assertEquals(listOf(5, 538, 3), course.holes[1].let { listOf(it.par, it.yardage, it.handicapRating) })
    }

    @Test
    fun noMatchAndAFailedDetailRequestShowTheirMessages() {
        assertTrue(runBlocking { GolfCourseApiService.search("zzyzx") }.isEmpty())
        openSearch()
        search("zzyzx")
        waitFor("No courses found. Try a broader keyword.")

        search("pinecone")
        waitFor("Pinecone Municipal - Pinecone Nine")
        // Stopping the server after the results appear makes the detail request fail, and the
        // screen reports that with its own message.
        CourseApiStub.stop()
        rule.onNodeWithText("Pinecone Municipal - Pinecone Nine").performClick()
        waitFor("Couldn't load hole data for Pinecone Municipal - Pinecone Nine. Pick another course, or use a quick course.")
    }
}
