package com.quadalor.sideactionsaloon.models

/**
 * Normalizes course search results: drops rows with a repeated id and repeated layouts at the
 * same club and place, groups the remaining rows by club and place, and sorts each group
 * alphabetically by layout name.
 */
object CourseLayoutGrouper {
    /**
     * Unit separator between key parts: keys are whitespace-stripped, so without it club "ab" in
     * "c" and club "a" in "bc" would both join to "abc".
     */
    private const val SEP = "\u001F"

    /** Removes duplicates and orders rows group by group, each group sorted by course name. */
    fun dedupeSorted(results: List<CourseSearchResult>): List<CourseSearchResult> {
        val seenSignatures = LinkedHashSet<String>()
        val groupsByPlace = LinkedHashMap<String, MutableList<CourseSearchResult>>()

        // The first row wins for a repeated id, and then for a repeated normalized layout name at
        // the same place.
        val deduped = results
            .distinctBy { it.id }
            .filter { seenSignatures.add(placeKey(it) + SEP + normalizedKey(it.courseName)) }

        deduped.forEach { result ->
            groupsByPlace.getOrPut(placeKey(result)) { mutableListOf() }.add(result)
        }

        val output = mutableListOf<CourseSearchResult>()
        // The insertion-ordered map keeps groups in order of each place's first appearance in the
        // input.
        for (rows in groupsByPlace.values) {
            val keptSorted = rows
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.courseName })
            output.addAll(keptSorted)
        }
        return output
    }

    fun placeKey(result: CourseSearchResult): String =
        listOf(normalizedKey(result.clubName), normalizedKey(result.city), normalizedKey(result.state))
            .joinToString(SEP)

    // Case-, dot- and whitespace-insensitive comparison key.
    fun normalizedKey(value: String): String =
        value.trim().lowercase().replace(".", "").filterNot { it.isWhitespace() }
}
