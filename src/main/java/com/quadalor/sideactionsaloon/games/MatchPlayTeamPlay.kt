package com.quadalor.sideactionsaloon.games

// ── Match Play ────────────────────────────────────────────────────────────

enum class MatchPlayTeamPlay(val raw: String) {
    SINGLES("Singles"),
    FOURBALL("Fourball"),
    FOURSOMES("Foursomes"),
    BLOODSOME("Bloodsome");

    /** True for the two formats where teammates alternate shots on a
     *  single ball, rather than each playing their own ball (singles/fourball) */
    val isAlternateShot get() = this == FOURSOMES || this == BLOODSOME

    companion object {
        /**
         * Null when raw is null or matches no entry exactly, letter case included.
         */
        fun fromRaw(raw: String?) = entries.find { it.raw == raw }
    }
}
