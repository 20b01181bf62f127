package com.quadalor.sideactionsaloon.models

/**
 * A lobby before it is an active game.
 *
 * `nextLobbyCode` points at a newer lobby that this one forwards to; it is absent until set.
 */
data class Lobby(
    val code: String,
    val state: LobbyPhase,
    val createdAt: Double,
    val creatorUid: String,
    val creatorEntitled: Boolean,
    val config: LobbyConfig,
    val roster: Map<String, LobbyPlayer>,
    val nextLobbyCode: String? = null,
)
