/*
 * Lists four steps as enum constants, whose ordinals follow declaration order from PLAYERS to
 * COURSE_SEARCH.
 */
package com.quadalor.sideactionsaloon.ui.screens

internal enum class EventStep {
    PLAYERS,
    FOURSOMES,
    GAMES,
    COURSE_SEARCH
}
