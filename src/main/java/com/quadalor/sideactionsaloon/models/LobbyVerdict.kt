package com.quadalor.sideactionsaloon.models

/**
 * A sealed class representing the result of a lobby operation.
 */
sealed class LobbyVerdict {
    /**
     * Represents a rejected lobby operation.
     *
     * This class is used to indicate that a lobby operation has been rejected. It encapsulates the
     * error information that led to the rejection.
     *
     * @property error The error that caused the rejection. This is of type [LobbyError].
     */
    data class Rejected(val error: LobbyError) : LobbyVerdict()

    /**
     * Represents a successfully accepted lobby operation.
     *
     * This class is used to indicate that a lobby operation has been accepted. It encapsulates the lobby
     * information of the operation.
     *
     * @property lobby The lobby of the accepted operation. This is of type [Lobby].
     */
    data class Accepted(val lobby: Lobby) : LobbyVerdict()
}
