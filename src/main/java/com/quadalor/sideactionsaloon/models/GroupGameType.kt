/*
 * Lists the whole-group formats with their stored labels. Team shape, icon, description and
 * recommended group size are derived by exhaustive `when`, so a new constant must be added to each
 * of them. `fromRaw` also accepts older single-word names for the combined scramble entry.
 */
package com.quadalor.sideactionsaloon.models

enum class GroupGameType(val rawValue: String) {
    SCRAMBLE("Scramble / Shamble"),
    BEST_BALL("Two-Man Best Ball"),
    CHAPMAN("Chapman / Pinehurst"),
    STROKE_PLAY("Net Stroke Play"),
    MATCH_PLAY("Match Play"),
    STABLEFORD("Stableford");

    val isTwoTeam: Boolean
        get() = when (this) {
            SCRAMBLE, BEST_BALL, CHAPMAN, MATCH_PLAY -> true
            STROKE_PLAY, STABLEFORD -> false
        }

    val chipEmoji: String
        get() = when (this) {
            SCRAMBLE -> "\u26F3"
            BEST_BALL -> "\uD83C\uDFC6"
            CHAPMAN -> "\uD83D\uDD04"
            MATCH_PLAY -> "\u2694\uFE0F"
            STROKE_PLAY -> "\uD83D\uDCCB"
            STABLEFORD -> "\u2B50"
        }

    val description: String
        get() = when (this) {
            SCRAMBLE -> "Pick the best tee shot — scramble plays one ball in, shamble everyone plays their own. Same scorecard."
            BEST_BALL -> "Partners play their own ball. Lower score counts each hole."
            CHAPMAN -> "Partners swap balls after tee shots, then alternate shot to hole."
            MATCH_PLAY -> "Hole-by-hole competition. Win the hole, not the scorecard."
            STROKE_PLAY -> "Individual net stroke tournament. Lowest total net score wins."
            STABLEFORD -> "Points-based scoring. Eagle=4, Birdie=2, Par=1, Bogey=0."
        }

    val recommendedSize: String
        get() = when (this) {
            SCRAMBLE, BEST_BALL, CHAPMAN -> "Foursome — two 2-man teams"
            STROKE_PLAY, MATCH_PLAY, STABLEFORD -> "Any group size"
        }

    /**
     * Constant true for every format.
     */
    val isImplemented: Boolean get() = true

    /**
     * The exact label is tried first, and the fallback runs only when no label matches. "Scramble
     * / Shamble" matches directly, "Scramble" falls through to SCRAMBLE, and any other value gives
     * null.
     */
    companion object {
        // Plain "Scramble" and "Shamble" also map to the combined entry.
        fun fromRaw(raw: String?): GroupGameType? =
            entries.firstOrNull { it.rawValue == raw } ?: if (raw == "Scramble" || raw == "Shamble") SCRAMBLE else null
    }
}
