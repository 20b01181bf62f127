/*
 * Lists the side games a round can include, each with a stored label that doubles as its display
 * name. Player limits, free-tier status, chip icon and description are all computed by `when` over
 * the constant, so nothing is stored per entry beyond the label. `fromRaw` turns a saved label
 * back into a constant.
 */
package com.quadalor.sideactionsaloon.models

enum class GameType(val rawValue: String) {
    SKINS("Skins"),
    WOLF_CLASSIC("Wolf Classic"),
    WOLF_SCOTCH("Wolf Scotch"),
    BANKER("Banker"),
    BINGO_BANGO_BONGO("Bingo Bango Bongo"),
    DOTS("DOTS"),
    NINES("Nines"),
    HAMMER("Hammer"),
    LANDMINES("Landmines"),
    GREENIES("Greenies"),
    SANDIES("Sandies"),
    CLOSEST_TO_PIN("Closest to Pin"),
    CHAOS_CARD("Chaos Card"),
    SIXES("Sixes"),
    NASSAU("Nassau"),
    MATCH_PLAY("Match Play"),
    VEGAS("Vegas");

    val displayName: String get() = rawValue

    /**
     * Exactly four games are free tier; every other constant returns false.
     */
    val isFreeTier: Boolean
        get() = this == SKINS || this == DOTS || this == SIXES || this == NASSAU

    val minPlayers: Int
        get() = when (this) {
            WOLF_CLASSIC, WOLF_SCOTCH, BANKER, NINES -> 3
            SIXES -> 4
            VEGAS -> 4
            else -> 2
        }

    val maxPlayers: Int
        get() = when (this) {
            // Every branch here yields 4 except NINES, so the listed games give the same result as
            // the `else` default.
            SKINS, WOLF_CLASSIC, WOLF_SCOTCH, BANKER, SIXES -> 4
            NINES -> 3
            else -> 4
        }

    val chipEmoji: String
        get() = when (this) {
            SKINS -> "\u2666\uFE0F"
            WOLF_CLASSIC -> "\uD83D\uDC3E"
            WOLF_SCOTCH -> "\uD83D\uDC3A"
            BANKER -> "\uD83C\uDFE6"
            NINES -> "9\uFE0F\u20E3"
            SIXES -> "6\uFE0F\u20E3"
            BINGO_BANGO_BONGO -> "\uD83C\uDFAF"
            DOTS -> "\u26AB"
            HAMMER -> "\uD83D\uDD28"
            LANDMINES -> "\uD83D\uDCA3"
            GREENIES -> "\u26F3"
            SANDIES -> "\uD83C\uDFD6\uFE0F"
            CLOSEST_TO_PIN -> "\uD83D\uDCCD"
            CHAOS_CARD -> "\uD83C\uDFAD"
            NASSAU -> "\uD83D\uDEA9"
            MATCH_PLAY -> "\uD83C\uDFC1"
            VEGAS -> "\uD83C\uDFB2"
        }

    val description: String get() = when (this) {
        NINES -> "9 points per hole split 5-3-1. Three players only."
        WOLF_CLASSIC -> "Wolf picks a partner after tee shots. Best ball format."
        WOLF_SCOTCH -> "8-point system: low ball, low total, birdie, proximity."
        BANKER -> "Bet against the rotating banker. Press to double."
        SIXES -> "Partners rotate every 6 holes. Three team matches."
        VEGAS -> "Team scores pair into one number — low number wins the difference. Birdies flip."
        SKINS -> "Lowest score wins the skin. Ties carry over."
        HAMMER -> "Two-team battle. Throw the hammer to force a double-or-fold on each hole."
        LANDMINES -> "Ace/Deuce scoring plus hazard penalties."
        BINGO_BANGO_BONGO -> "First on green, closest to pin, first in hole."
        DOTS -> "Earn dots for achievements: FIR, GIR, birdies & more."
        GREENIES -> "Hit the green on a par 3 and make par or better."
        SANDIES -> "Get up and down from a bunker for par or better."
        CLOSEST_TO_PIN -> "Closest tee shot to the pin on par 3s wins."
        CHAOS_CARD -> "Skill challenges on surprise holes. Standalone or Integrated with other games."
        NASSAU -> "Front 9, back 9, and 18. Press to open new bets."
        MATCH_PLAY -> "Head-to-head match — most holes wins. Singles, Fourball, Foursomes, or Bloodsome."
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "skins" gives null. Because no label is null, a
         * null input also gives null.
         */
        fun fromRaw(raw: String?): GameType? = entries.firstOrNull { it.rawValue == raw }
    }
}
