package com.quadalor.sideactionsaloon.models

import java.util.UUID

/**
 * The default id is a random lowercase UUID; canonicalProfileId uppercases it.
 */
data class PlayerProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val handicapIndex: Double? = null,
    // How this person gets paid. Null means nothing is on file.
    val payment: PaymentIdentity? = null,
    val isMe: Boolean = false,
)
