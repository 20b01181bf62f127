/*
 * Groups the cards; ChaosCardGame scores only SKILL_CHALLENGE cards.
 */
package com.quadalor.sideactionsaloon.games

enum class ChaosCategory { STAKE_MODIFIER, SKILL_CHALLENGE, RULE_TWIST }
