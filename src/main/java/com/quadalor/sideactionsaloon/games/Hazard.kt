/*
 * Named hazards, each with a display string and the point penalty Landmines takes off. fromRaw
 * maps a display string back to its entry and returns null for null or unmatched text.
 */
package com.quadalor.sideactionsaloon.games

// ── Hazard ────────────────────────────────────────────────────────────────────
enum class Hazard(val raw: String, val penalty: Int) {
    WHITE_STAKE("White Stake", 1),
    DUFF_DRIVE("Duff Drive", 1),
    ROGUE("Rogue", 1),
    SPLASHDOWN("Splashdown", 1),
    RICOCHET("Ricochet", 1),
    THUMPER("Thumper", 1),
    HANDCUFFS("Handcuffs", 1),
    BEACH("Beach", 1),
    GHOSTED("Ghosted", 1),
    PUTT_FOR_DOH("Putt for Doh!", 1),
    TREY("Trey", 2),
    MELTDOWN("Meltdown", 3);

    companion object {
        private val byRaw = entries.associateBy { it.raw }
        fun fromRaw(raw: String?) = byRaw[raw]
    }
}
