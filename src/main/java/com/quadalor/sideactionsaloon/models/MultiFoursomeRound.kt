package com.quadalor.sideactionsaloon.models

import kotlin.random.Random

data class MultiFoursomeRound(
    val id: String,
    val eventCode: String,
    val course: Course,
    val scoringMode: ScoringMode,
    val holeSelection: HoleSelection,
    val stakeMultiplier: Double,
    val selectedGames: List<GameType>,
    val gameStakes: List<Double>,
    val foursomes: List<Foursome>,
    val createdAt: Double,
    val organizerName: String,
    val organizerUid: String? = null,
    val creatorEntitled: Boolean = false,
    /** Lobby code this event was created from, if any. */
    val originLobbyCode: String? = null
) {
    companion object {
        const val MAX_FOURSOMES = 4
        const val MIN_PLAYERS = 5
        const val MAX_PLAYERS = 16

        /**
         * Deal players round-robin into at most four groups of up to four,
         * largest groups first. Returns null if out of range.
         */
        fun autoBalance(players: List<Player>): List<List<Player>>? {
            if (players.size < MIN_PLAYERS || players.size > MAX_PLAYERS) return null
            // Ceiling of size/4 keeps groups at four or fewer: 5 players give 2 groups (3+2), 13
            // give 4 (4+3+3+3).
            val groupCount = (players.size + 3) / 4
            val groups = MutableList(groupCount) { mutableListOf<Player>() }
            for (i in players.indices) {
                // Dealing by index keeps group sizes within one of each other.
                groups[i % groupCount].add(players[i])
            }
            // Sort by descending group size
            return groups.sortedByDescending { it.size }
        }

        /** 6-char event code: A-Z 2-9, no I/O/L/1/0 to avoid confusion. */
        fun generateEventCode(): String {
            // 31 symbols, so 31^6 (about 887 million) possible codes.
            val chars = LobbyWire.CODE_ALPHABET
            return (0 until LobbyWire.CODE_LENGTH).map { chars[Random.nextInt(chars.length)] }.joinToString("")
        }

        /**
         * Cross-foursome ranking: every player with at least one scored hole, sorted by net total.
         */
        fun eventRanking(rounds: List<Round>): List<PlayerEventResult> {
            val results = mutableListOf<PlayerEventResult>()
            for ((foursomeIdx, round) in rounds.withIndex()) {
                for ((playerIdx, player) in round.players.withIndex()) {
                    // A score of zero or less counts as unplayed, so partial rounds rank on holes
                    // played.
                    val scoredHoles = (1..round.holeCount).filter { round.score(it, playerIdx) > 0 }
                    if (scoredHoles.isEmpty()) continue
                    val net = scoredHoles.sumOf { round.netScore(it, playerIdx) }
                    results.add(PlayerEventResult(player, net, foursomeIdx))
                }
            }
            // Lowest net first; the stable sort keeps round-then-player order on ties.
            return results.sortedBy { it.netTotal }
        }
    }
}
