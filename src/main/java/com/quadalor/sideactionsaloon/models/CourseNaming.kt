package com.quadalor.sideactionsaloon.models

/**
 * Display-name composition for course search results: a blank club or layout yields the other
 * alone, a layout equal to the club (ignoring case) yields the club alone, otherwise the two are
 * joined with " - ".
 */
object CourseNaming {
    fun composed(club: String, layout: String): String {
        val c = club.trim()
        val l = layout.trim()
        // Both blank gives "". Example: (" Oak ", "North") gives "Oak - North"; ("Pine", "PINE")
        // gives "Pine".
        return when {
            c.isEmpty() -> l
            l.isEmpty() -> c
            l.equals(c, ignoreCase = true) -> c
            else -> "$c - $l"
        }
    }
}
