package com.quadalor.sideactionsaloon.models

/** Flavor of a lobby: a regular game or an outing. */
enum class LobbyFlavor(val rawValue: String) {
    REGULAR("regular"),
    OUTING("outing");

    companion object {
        /**
         * Returns null for a null or unknown string; the match is exact and case-sensitive.
         */
        fun fromRaw(raw: String?): LobbyFlavor? = entries.find { it.rawValue == raw }
    }
}
