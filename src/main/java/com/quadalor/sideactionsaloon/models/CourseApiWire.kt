/*
 * Turns course API response text into app models and escapes text for URL paths. Search rows
 * become CourseSearchResult values with a server or hashed id. A detail body becomes a Course,
 * falling back to the first tee's holes and ratings when the course lists no holes. Every lookup
 * goes through lenient first-key-wins helpers that also look inside a nested "location" object, so
 * missing or mistyped fields get defaults rather than throwing.
 */
package com.quadalor.sideactionsaloon.models

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * Pure decoding and encoding of the course API wire format. It touches only [org.json] and
 * string handling, never an Android Context.
 */
object CourseApiWire {

    const val SYNTHESIZED_ID_PREFIX = "gc:"

    /**
     * True only for ids built by stableId's hash fallback, never for ids the server sent.
     */
    fun isSynthesizedId(id: String): Boolean = id.startsWith(SYNTHESIZED_ID_PREFIX)

    /**
     * Percent-encodes for use as a URL path segment: RFC 3986 unreserved ASCII characters pass
     * through, every other UTF-8 byte becomes `%XX`.
     */
    internal fun encodePathSegment(raw: String): String {
        val sb = StringBuilder(raw.length)
        // Working on UTF-8 bytes rather than chars means a non-ASCII character becomes one escape
        // per byte; for example "São Paulo" becomes "S%C3%A3o%20Paulo".
        for (b in raw.toByteArray(Charsets.UTF_8)) {
            val code = b.toInt() and 0xFF
            val ch = code.toChar()
            // The code < 0x80 check limits isLetterOrDigit to ASCII letters and digits, which it
            // would otherwise accept in other scripts.
            if (code < 0x80 && (ch.isLetterOrDigit() || ch == '-' || ch == '.' || ch == '_' || ch == '~')) {
                sb.append(ch)
            } else {
                sb.append('%').append(HEX[code ushr 4]).append(HEX[code and 0x0F])
            }
        }
        return sb.toString()
    }

    private val HEX = "0123456789ABCDEF".toCharArray()

    internal fun decodeSearchPayload(body: String): List<CourseSearchResult> {
        // A body that is not a JSON object is retried as a top-level array; a body that is neither
        // yields an empty list rather than an error.
        val root = runCatching { JSONObject(body) }.getOrNull()
        val array = when {
            root != null -> root.optJSONArray("courses")
                ?: root.optJSONArray("data")
                ?: root.optJSONArray("results")
                ?: JSONArray()
            else -> runCatching { JSONArray(body) }.getOrNull() ?: JSONArray()
        }
        return (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            val courseName = firstString(item, "course_name", "name", "title")
            // "name" is read for both values, so a row with only "name" gets the same text as clubName
            // and courseName.
            val club = firstString(item, "club_name", "name")
            val preferredName = club.ifBlank { courseName }
            // Rows with no club or course name are dropped rather than shown blank.
            if (preferredName.isBlank()) return@mapNotNull null
            CourseSearchResult(
                id = stableId(item, preferredName),
                clubName = preferredName,
                courseName = courseName.takeIf { it.isNotBlank() } ?: club,
                city = firstString(item, "city", "town", "municipality"),
                state = firstString(item, "state_abbr", "state_name", "state", "state_province", "province", "region"),
                country = firstString(item, "country", "country_name").ifBlank { "United States" },
            )
        }
    }

    internal fun decodeCourseDetail(body: String): Course? {
        // Returns null for unparseable bodies; a payload wrapped in a "course" object and a bare
        // course object are both accepted.
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return null
        val courseObject = root.optJSONObject("course") ?: root
        // A course with no holes, even after the tee fallback, is rejected as null.
        return parseCourse(courseObject).takeIf { it.holes.isNotEmpty() }
    }

    /** Every tee on the course, male then female, in API order. */
    internal fun decodeTees(root: JSONObject): List<TeeInfo> {
        val tees = root.optJSONObject("tees") ?: return emptyList()
        val result = ArrayList<TeeInfo>()
        // The fixed order puts every male tee before any female tee, which decides which tee
        // preferredTee picks.
        for (sex in arrayOf("male", "female")) {
            val array = tees.optJSONArray(sex) ?: continue
            for (index in 0 until array.length()) {
                val tee = array.optJSONObject(index) ?: continue
                result.add(
                    TeeInfo(
                        name = firstString(tee, "tee_name", "name"),
                        slopeRating = firstDouble(tee, "slope_rating")?.takeIf { it > 0 },
                        courseRating = firstDouble(tee, "course_rating")?.takeIf { it > 0 },
                        holes = teeHoles(tee),
                    )
                )
            }
        }
        return result
    }

    /** A tee's per-hole rows, numbered by their position in the list. */
    private fun teeHoles(tee: JSONObject): List<HoleInfo> {
        val holes = tee.optJSONArray("holes") ?: return emptyList()
        return (0 until holes.length()).mapNotNull { index ->
            val hole = holes.optJSONObject(index) ?: return@mapNotNull null
            // Hole numbers come from list position, so a skipped non-object entry still uses up
            // its number.
            val number = index + 1
            HoleInfo(
                number = number,
                par = firstInt(hole, "par") ?: 4,
                yardage = firstInt(hole, "yardage") ?: 0,
                handicapRating = firstInt(hole, "handicap") ?: number,
            )
        }
    }

    /** The first listed tee, used for holes and ratings when the course itself has no per-hole data. */
    private fun preferredTee(root: JSONObject): TeeInfo? = decodeTees(root).firstOrNull()

    private fun parseCourse(json: JSONObject): Course {
        val location = json.optJSONObject("location")

        val holes = mutableListOf<HoleInfo>()
        json.optJSONArray("holes")?.let { array ->
            for (index in 0 until array.length()) {
                val hole = array.optJSONObject(index) ?: continue
                // Holes with no number key take their 1-based list position, and the handicap
                // falls back to that number.
                val number = firstInt(hole, "hole_number", "number") ?: (index + 1)
                holes.add(
                    HoleInfo(
                        number = number,
                        par = firstInt(hole, "par") ?: 4,
                        yardage = firstInt(hole, "yardage") ?: 0,
                        handicapRating = firstInt(hole, "handicap", "handicap_rating") ?: number,
                    )
                )
            }
        }
        val firstTee = preferredTee(json)
        // Tee holes are used only when the course itself lists none; usedTeeData stays false if
        // that tee also has no holes.
        val usedTeeData = if (holes.isEmpty() && firstTee != null) {
            holes.addAll(firstTee.holes)
            holes.isNotEmpty()
        } else {
            false
        }

        // The course's own rating wins; tee ratings are borrowed only when the holes also came
        // from that tee, so the ratings match the holes.
        val slopeRating = firstDouble(json, "slope_rating")?.takeIf { it > 0 }
            ?: if (usedTeeData) firstTee?.slopeRating else null
        val courseRating = firstDouble(json, "course_rating")?.takeIf { it > 0 }
            ?: if (usedTeeData) firstTee?.courseRating else null

        return Course(
            name = firstString(json, "club_name", "name").let { club ->
                CourseNaming.composed(club, firstString(json, "course_name")).ifBlank { "Course" }
            },
            city = firstString(json, "city").ifBlank { location?.optString("city").orEmpty() },
            state = firstString(json, "state", "state_province").ifBlank { location?.optString("state").orEmpty() },
            country = firstString(json, "country").ifBlank { location?.optString("country").orEmpty() },
            holes = holes.sortedBy { it.number },
            slopeRating = slopeRating,
            courseRating = courseRating,
            par18 = holes.takeIf { it.size == 18 }?.sumOf { it.par },
        )
    }

    private fun firstString(json: JSONObject, vararg keys: String): String {
        for (key in keys) {
            val value = json.optString(key, "").trim()
            // The literal text "null" counts as missing, so the search moves on to the next key.
            if (value.isNotEmpty() && value != "null") return value
        }
        // Fall back to the same keys inside a nested "location" object.
        val location = json.optJSONObject("location")
        if (location != null) {
            for (key in keys) {
                val value = location.optString(key, "").trim()
                if (value.isNotEmpty() && value != "null") return value
            }
        }
        return ""
    }

    private fun firstInt(json: JSONObject, vararg keys: String): Int? {
        for (key in keys) {
            if (!json.has(key) || json.isNull(key)) continue
            (json.opt(key) as? Number)?.let { return it.toInt() }
            json.optString(key).toIntOrNull()?.let { return it }
        }
        return null
    }

    private fun firstDouble(json: JSONObject, vararg keys: String): Double? {
        for (key in keys) {
            if (!json.has(key) || json.isNull(key)) continue
            (json.opt(key) as? Number)?.let { return it.toDouble() }
            json.optString(key).toDoubleOrNull()?.let { return it }
        }
        return null
    }

    /**
     * Stable identity for a search row: a server id when one is present, otherwise a hash of
     * [fallback].
     */
    private fun stableId(json: JSONObject, fallback: String): String {
        for (key in arrayOf("id", "course_id")) {
            if (!json.has(key) || json.isNull(key)) continue
            (json.opt(key) as? String)?.trim()?.takeIf { it.isNotEmpty() && it != "null" }?.let { return it }
        }
        firstInt(json, "id", "course_id")?.let { return it.toString() }
        // Deterministic fallback (djb2) for payloads with no ids; the prefix lets
        // isSynthesizedId recognise it.
        var hash = 5381
        // Int arithmetic wraps on overflow, so long names still give a value. For "A" the hash is
        // 5381 * 33 + 65 = 177638, giving "gc:177638".
        for (ch in fallback) hash = ((hash shl 5) + hash) + ch.code
        return "$SYNTHESIZED_ID_PREFIX${abs(hash)}"
    }
}
