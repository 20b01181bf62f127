package com.quadalor.sideactionsaloon.games

/// DOTS dot-values: baseline achievements are worth 1 dot each;
/// Birdie 2, Eagle 3, Hole-in-One 4.
/// `raw` is the stored string form, looked up via `fromRaw`.
enum class DotAchievement(val raw: String, val dotValue: Int) {
    FIR("FIR", 1), GIR("GIR", 1), UP_AND_DOWN("Up & Down", 1),
    BUNKER_SAVE("Bunker Save", 1), ROUGH_SAVE("Rough Save", 1),
    ONE_PUTT("1-Putt", 1), PAR("Par", 1),
    BIRDIE("Birdie", 2), EAGLE("Eagle", 3), HOLE_IN_ONE("Hole-in-One", 4);

    companion object {
        /**
         * Raw strings must stay unique, because associateBy keeps only the last entry for a
         * repeated key.
         */
        private val byRaw = values().associateBy { it.raw }
        /**
         * Null or unrecognised strings return null.
         */
        fun fromRaw(raw: String?): DotAchievement? = byRaw[raw]
    }
}
