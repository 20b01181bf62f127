/*
 * Records one event, keyed by its event code, with an optional champion name and net total.
 */
package com.quadalor.sideactionsaloon.models

data class EventRecord(
    val eventCode: String,
    val date: Double,
    val courseName: String,
    val organizerName: String,
    val foursomeRoundIds: List<String>,
    val championName: String? = null,
    val championNetTotal: Int? = null,
) {
    val id: String get() = eventCode
}
