/*
 * Turns lobby failures into user-facing text. message gives a sentence for each LobbyError, and
 * runItBackMessage reuses it but swaps the WRONG_STATE text. The string constants cover failures
 * that have no LobbyError case, such as sign-in, lookup, connection and forwarding problems.
 */
package com.quadalor.sideactionsaloon.models

/** User-facing copy for lobby errors and related failures. */
object LobbyErrorCopy {

    /**
     * The when has no else branch, so adding a LobbyError case stops compilation until copy is
     * added here. Every case returns a non-empty sentence.
     */
    fun message(error: LobbyError): String = when (error) {
        LobbyError.INVALID_CONFIG  -> "That setup isn't valid — check the player count and games."
        LobbyError.NOT_CREATOR     -> "Only the person who made this lobby can change it."
        LobbyError.WRONG_STATE     -> "This lobby has already been called."   // generic; run-it-back overrides
        LobbyError.NOT_ENOUGH_PLAYERS -> "Not enough players yet."
        LobbyError.LOBBY_FULL      -> "This lobby is full."
        LobbyError.ALREADY_JOINED  -> "You're already in this lobby."
        LobbyError.NOT_IN_LOBBY    -> "You're not in this lobby."
        LobbyError.SEAT_TAKEN      -> "That seat is taken."
        LobbyError.INVALID_FOURSOME -> "That foursome isn't available."
        LobbyError.EXPIRED         -> "This lobby has expired."
    }

    /** Run-it-back copy: there `WRONG_STATE` means the source lobby hasn't been called yet,
     *  so it overrides the generic "already called" message. */
    fun runItBackMessage(error: LobbyError): String = when (error) {
        // Every other case, such as LOBBY_FULL or EXPIRED, falls through to the generic message
        // unchanged.
        LobbyError.WRONG_STATE -> "This game hasn't been called yet."
        else -> message(error)
    }

    /**
     * Each constant is a fixed compile-time string with no placeholders, so it can't carry details
     * such as a lobby code or a player name.
     */
    const val NOT_SIGNED_IN =
        "Authentication failed. Please restart the app."

    const val LOBBY_NOT_FOUND =
        "That lobby is no longer available."

    const val CODE_SPACE_BUSY =
        "Couldn't get a fresh code. Try again."

    const val UNREACHABLE =
        "Couldn't reach the saloon. Check your connection and try again."

    const val NO_GAME_FOR_CODE =
        "No game or outing found with that code. Double-check it with whoever sent it."

    const val ROUND_NOT_LANDED_YET =
        "The round hasn't landed yet. Try again in a moment."

    const val CALLED_WITHOUT_YOU =
        "The host called it before you joined — ask them to deal you in next time."

    const val ALREADY_RUN_BACK =
        "This game has already been run back."

    const val FOURSOME_NOT_FEASIBLE =
        "Not enough players yet to open another foursome."

    /**
     * This text fits the case where a Lobby's nextLobbyCode names a newer lobby that can't be
     * opened.
     */
    const val FORWARDING_BROKEN =
        "This lobby points at a newer one we couldn't open. Ask the host for the current code."
}
