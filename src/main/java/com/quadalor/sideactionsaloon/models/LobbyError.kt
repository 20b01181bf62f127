package com.quadalor.sideactionsaloon.models

/**
 * Errors a lobby operation can fail with. Every case needs copy in LobbyErrorCopy.message, whose
 * when has no else.
 */
enum class LobbyError {
    NOT_CREATOR, WRONG_STATE, NOT_ENOUGH_PLAYERS, LOBBY_FULL,
    ALREADY_JOINED, NOT_IN_LOBBY, SEAT_TAKEN, INVALID_FOURSOME, INVALID_CONFIG, EXPIRED,
}
