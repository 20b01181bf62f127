/*
 * Holds one hole cell's display text with its positive and negative flags.
 */
package com.quadalor.sideactionsaloon.games

data class GroupHoleResult(
    val display: String,
    val isPositive: Boolean,
    val isNegative: Boolean
)
