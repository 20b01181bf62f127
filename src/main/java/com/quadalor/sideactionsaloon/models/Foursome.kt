/*
 * Defaults give a foursome a random UUID id and make its first player captain.
 */
package com.quadalor.sideactionsaloon.models

import java.util.UUID

data class Foursome(
    val id: String = UUID.randomUUID().toString(),
    val players: List<Player>,
    val captainPlayerId: String = players.firstOrNull()?.id ?: "",
    val roundId: String? = null,
    val inviteCode: String? = null,
)
