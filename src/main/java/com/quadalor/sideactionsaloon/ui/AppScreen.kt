/*
 * Lists every screen the app can show as a sealed set, so a `when` over screens must cover each
 * case; screens without parameters are singletons, and the others carry their round, event or
 * invite code.
 */
package com.quadalor.sideactionsaloon.ui

import com.quadalor.sideactionsaloon.games.GroupGameConfig
import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.Round

sealed interface AppScreen {
    data object Welcome : AppScreen
    data object Ledger : AppScreen
    data object HostSetup : AppScreen
    data class CaptainStart(val event: MultiFoursomeRound) : AppScreen
    /**
     * Omitting groupGame leaves it null.
     */
    data class HostScoring(
        val round: Round,
        val live: Boolean,
        val groupGame: GroupGameConfig? = null,
    ) : AppScreen
    /**
     * Mirrors HostScoring's three fields, so one screen's values can build the other.
     */
    data class HostResults(
        val round: Round,
        val live: Boolean,
        val groupGame: GroupGameConfig? = null,
    ) : AppScreen
    data object JoinRound : AppScreen
    data object JoinEvent : AppScreen
    data object CreateEvent : AppScreen
    data class EventCodeShare(val event: MultiFoursomeRound) : AppScreen
    data class EventLeaderboard(val event: MultiFoursomeRound) : AppScreen
    data class ScoreViewer(val inviteCode: String) : AppScreen
}
