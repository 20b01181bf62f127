/*
 * Follows one round by its invite code and turns each result into three state flows: the round, a
 * connection label and an error message. Collection starts in init on viewModelScope, so it runs
 * from creation until the ViewModel is cleared. No method needs to be called to start it.
 */
package com.quadalor.sideactionsaloon.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.services.FirebaseRoundService
import com.quadalor.sideactionsaloon.services.RoundResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ScoreViewerViewModel(
    private val service: FirebaseRoundService,
    private val inviteCode: String,
) : ViewModel() {

    /**
     * Null until the first success; NotFound and Error leave it unchanged, so an earlier round can
     * still show next to an error.
     */
    private val _round = MutableStateFlow<Round?>(null)
    val round: StateFlow<Round?> = _round
    private val _connectionLabel = MutableStateFlow("Connecting…")
    val connectionLabel: StateFlow<String> = _connectionLabel
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init {
        viewModelScope.launch {
            service.observeRound(inviteCode).collect { result ->
                when (result) {
                    is RoundResult.Success -> {
                        _round.value = result.round
                        _error.value = null
                        // A round with isComplete true shows "Round complete"; any other
                        // successful update shows "Live".
                        _connectionLabel.value = if (result.round.isComplete) "Round complete" else "Live"
                    }
                    is RoundResult.NotFound -> {
                        // The error is cleared again by the next Success.
                        _error.value = "Round not found. Check your code."
                        _connectionLabel.value = "Not connected"
                    }
                    is RoundResult.Error -> {
                        _error.value = result.message
                        _connectionLabel.value = "Not connected"
                    }
                }
            }
        }
    }
}
