/*
 * There are two lobby phases, each paired with a raw string. fromRaw maps an exact match back to
 * its phase and returns null for anything else.
 */
package com.quadalor.sideactionsaloon.models

/** gathering → called. */
enum class LobbyPhase(val rawValue: String) {
    GATHERING("gathering"),
    CALLED("called");

    companion object {
        fun fromRaw(raw: String?): LobbyPhase? = entries.find { it.rawValue == raw }
    }
}
