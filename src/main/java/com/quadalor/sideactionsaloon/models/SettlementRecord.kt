/*
 * Records one payment from one named player to another, tagged with the game it settles.
 */
package com.quadalor.sideactionsaloon.models

data class SettlementRecord(
    val fromName: String,
    val toName: String,
    val amount: Double,
    val gameName: String,
)
