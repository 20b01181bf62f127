/*
 * Player name with optional handicaps; id is a random UUID, left out of equality.
 */
package com.quadalor.sideactionsaloon.models

import java.util.UUID

data class Player(
    val name: String,
    val handicapIndex: Double? = null,
    val courseHandicap: Int? = null
) {
    var id: String = UUID.randomUUID().toString()
        internal set
}
