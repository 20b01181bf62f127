/*
 * Outcome of fetching a round: the round itself, a not-found marker, or an error message.
 */
package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.Round

/**
 * Result types for round fetch operations.
 */
sealed class RoundResult {
    data class Success(val round: Round) : RoundResult()
    data object NotFound : RoundResult()
    data class Error(val message: String) : RoundResult()
}
