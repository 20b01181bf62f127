package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.Course
import com.quadalor.sideactionsaloon.models.CourseApiWire
import com.quadalor.sideactionsaloon.models.CourseSearchResult
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GolfCourseAPI client.
 *
 *  - `search()`      → GET /search?search_query=  (searchable names + compact details)
 *  - `courseDetail()`→ GET /courses/{id}           (scorecard + slope/rating + tees)
 *
 * Requires a key. When `apiKey` is blank, [isConfigured] is false.
 * Requests run on Dispatchers.IO.
 */
object GolfCourseApiService {

    private val BASE get() = System.getProperty("golfcourseapi.base", "https://api.golfcourseapi.com/v1")

    /** Golf API key. */
    private val apiKey = "YOUR_GOLF_COURSE_API_KEY"

    val isConfigured: Boolean get() = apiKey.isNotBlank()

    /** Returns search results. Empty list unless a key is configured and the request succeeds. */
    suspend fun search(query: String): List<CourseSearchResult> = withContext(Dispatchers.IO) {
        if (!isConfigured) return@withContext emptyList()
        val q = query.trim()
        if (q.isEmpty()) return@withContext emptyList()
        // URLEncoder applies form encoding, so a space becomes "+". That suits this query string,
        // while the course id below goes through a separate path-segment encoder.
        val encoded = URLEncoder.encode(q, "UTF-8")
        val url = "$BASE/search?search_query=$encoded"
        val json = httpGetFn(url) ?: return@withContext emptyList()
        CourseApiWire.decodeSearchPayload(json)
    }

    /** Fetches full scorecard detail for a course. Null for synthesized ids, when not configured, or when the request fails. */
    suspend fun courseDetail(id: String): Course? = withContext(Dispatchers.IO) {
        // Synthesized ids return null before the key check, so they never trigger a request even
        // when a key is set.
        if (CourseApiWire.isSynthesizedId(id)) return@withContext null
        if (!isConfigured) return@withContext null
        val encodedId = CourseApiWire.encodePathSegment(id)
        val url = "$BASE/courses/$encodedId"
        val json = httpGetFn(url) ?: return@withContext null
        CourseApiWire.decodeCourseDetail(json)
    }

    // ── HTTP ─────────────────────────────────────────────────────────────────
    internal var httpGetFn: (String) -> String? = ::httpGet

    private fun httpGet(urlStr: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Key $apiKey")
                // Each limit covers one phase of the request, so a slow response can take longer
                // than 12 s in total.
                connectTimeout = 12_000
                readTimeout = 12_000
            }
            // Every status other than 200 becomes null, so callers cannot tell a bad key from an
            // unknown course.
            if (connection.responseCode != 200) {
                return null
            }
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        } finally {
            // This also runs after the early return for a non-200 status.
            connection?.disconnect()
        }
    }
}
