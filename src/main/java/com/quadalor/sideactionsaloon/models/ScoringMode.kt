package com.quadalor.sideactionsaloon.models

/**
 * Scoring mode for a round: gross or net (handicap).
 */
enum class ScoringMode(val label: String, val rawValue: String) {
    GROSS("Gross", "Gross"),
    NET("Net", "Net (Handicap)");

    companion object {
        /** Anything starting with "net" (case-insensitive) is NET, everything else GROSS. */
        fun from(raw: String): ScoringMode {
            // So "NET", " net" and "Net (Handicap)" all map to NET; nothing is rejected.
            val key = raw.trim().lowercase()
            return if (key.startsWith("net")) NET else GROSS
        }
    }
}
