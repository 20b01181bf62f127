/*
 * Lists every chaos card with its display label and its category, and fromRaw maps a label back to
 * its card. The label also appears in the won-card notes that ChaosCardGame builds, and the
 * category decides whether that game scores the card at all.
 */
package com.quadalor.sideactionsaloon.games

enum class ChaosCardType(val raw: String, val category: ChaosCategory) {
    DOUBLE_DOWN("Double Down", ChaosCategory.STAKE_MODIFIER),
    TRIPLE_THREAT("Triple Threat", ChaosCategory.STAKE_MODIFIER),
    JOKER_POT("Joker Pot", ChaosCategory.STAKE_MODIFIER),
    PRESS_UP("Press Up", ChaosCategory.STAKE_MODIFIER),
    BLIND_BOGEY("Blind Bogey", ChaosCategory.STAKE_MODIFIER),
    LONG_DRIVE("Long Drive", ChaosCategory.SKILL_CHALLENGE),
    TWO_BALL("Two-Ball", ChaosCategory.SKILL_CHALLENGE),
    PUTTING_DUEL("Putting Duel", ChaosCategory.SKILL_CHALLENGE),
    FIRST_BLOOD("First Blood", ChaosCategory.SKILL_CHALLENGE),
    GREENIE_BLITZ("Greenie Blitz", ChaosCategory.SKILL_CHALLENGE),
    SCRAMBLE_TEE("Scramble Tee", ChaosCategory.RULE_TWIST),
    MULLIGAN_MADNESS("Mulligan Madness", ChaosCategory.RULE_TWIST),
    WRONG_HAND("Wrong Hand", ChaosCategory.RULE_TWIST),
    RED_TEES("Red Tees", ChaosCategory.RULE_TWIST),
    ONE_CLUB("One Club", ChaosCategory.RULE_TWIST),
    SPEED_GOLF("Speed Golf", ChaosCategory.RULE_TWIST);

    companion object {
        /**
         * Built once from entries, so each label must stay unique or a later card would replace an
         * earlier one.
         */
        private val byRaw = entries.associateBy { it.raw }
        /**
         * Gives null for a null or unknown label.
         */
        fun fromRaw(raw: String?) = byRaw[raw]
    }
}
