package com.quadalor.sideactionsaloon.models

import java.time.Instant
import java.time.ZoneId

/**
 * Derives cross-session stats from the saved round history. Everything
 * is a fold over the saved records + the current device profile id.
 *
 * Each record's player entries are attributed by profile id (or
 * lowercased name when no profile id is stored); seasons are calendar
 * years.
 */
object LedgerStats {

    data class PersonStanding(
        /** Profile id when known, else lowercased name. */
        val key: String,
        val name: String,
        var seasonNet: Double = 0.0,
        var lifetimeNet: Double = 0.0,
        var seasonRounds: Int = 0,
        var lifetimeRounds: Int = 0
    ) {
        val id: String get() = key
    }

    data class Result(
        val me: PersonStanding?,
        /** Everyone but you, biggest lifetime winners first. */
        val standings: List<PersonStanding>
    )

    /** Calendar year of a record's date (epoch seconds). */
    fun yearOf(epochSeconds: Double, zone: ZoneId = ZoneId.systemDefault()): Int =
        Instant.ofEpochSecond(epochSeconds.toLong()).atZone(zone).year

    fun compute(
        records: List<RoundRecord>,
        meProfileId: String?,
        currentYear: Int,
        zone: ZoneId = ZoneId.systemDefault()
    ): Result {
        val standings = LinkedHashMap<String, PersonStanding>()

        for (record in records) {
            val isSeason = yearOf(record.date, zone) == currentYear

            for (p in record.players) {
                // The name fallback is lowercased but not trimmed, so "Sam" and "sam" merge. A
                // player with a profile id never merges with one stored by name alone.
                val key = p.profileId ?: p.name.lowercase()
                // LinkedHashMap keeps first-appearance order, and the stable sort below keeps that
                // order among equal lifetime nets.
                val standing = standings.getOrPut(key) { PersonStanding(key, p.name) }
                standing.lifetimeNet += p.netWinnings // each record counted once, player-centric
                standing.lifetimeRounds += 1
                if (isSeason) {
                    standing.seasonNet += p.netWinnings
                    standing.seasonRounds += 1
                }
            }
        }

        // Null when no profile id is given or that id appears in no record.
        val me = meProfileId?.let { standings[it] }
        // With a null profile id nothing is filtered out, so everyone lands in standings.
        val others = standings.values
            .filterNot { it.key == meProfileId }
            .sortedByDescending { it.lifetimeNet }
        return Result(me, others)
    }

    /** Case/whitespace-insensitive identity key for a player name. */
    private fun nameKey(name: String): String = name.trim().lowercase()

    /**
     * The rivalry record between [meName] and [otherName] across every
     * saved record. It attributes exact cash transfers — settlement
     * entries where one side is me and the other is them — counting
     * nothing a settlement doesn't prove. Returns null when blank or the
     * two never shared a record.
     */
    fun headToHead(
        records: List<RoundRecord>,
        meName: String,
        otherName: String,
        now: Double,
        zone: ZoneId = ZoneId.systemDefault()
    ): HeadToHead? {
        val me = nameKey(meName)
        val them = nameKey(otherName)
        if (me.isEmpty() || them.isEmpty()) return null

        val currentYear = yearOf(now, zone)
        var seasonNet = 0.0
        var lifetimeNet = 0.0
        var roundsTogether = 0
        var seasonRoundsTogether = 0
        var nightsWon = 0
        var nightsLost = 0
        var biggestNight = 0.0
        var theirName: String? = null
        val byGame = LinkedHashMap<String, Double>() // first-appearance order

        for (record in records) {
            // Both sides must be in the room for this night to count at all.
            val mine = record.players.firstOrNull { nameKey(it.name) == me } ?: continue
            // Only the first entry matching each name is used; later duplicates in the same record
            // are ignored.
            val theirs = record.players.firstOrNull { nameKey(it.name) == them } ?: continue
            // The display name is spelled as in the first record the two shared.
            if (theirName == null) theirName = theirs.name
            val inSeason = yearOf(record.date, zone) == currentYear

            roundsTogether++
            if (inSeason) seasonRoundsTogether++

            var nightNet = 0.0
            for (entry in record.settlements) {
                // Settlements match the exact names stored on this record's players, not the
                // trimmed, lowercased key.
                if (entry.fromName == theirs.name && entry.toName == mine.name) {
                    nightNet += entry.amount // they paid me
                } else if (entry.fromName == mine.name && entry.toName == theirs.name) {
                    nightNet -= entry.amount // I paid them
                } else continue
                byGame[entry.gameName] = (byGame[entry.gameName] ?: 0.0) +
                    if (entry.fromName == theirs.name) entry.amount else -entry.amount
            }
            lifetimeNet += nightNet
            if (inSeason) seasonNet += nightNet
            // A night netting exactly zero counts as neither won nor lost. The biggest night keeps
            // its sign, and a tie in size keeps the earlier night.
            if (nightNet > 0) nightsWon++
            if (nightNet < 0) nightsLost++
            if (kotlin.math.abs(nightNet) > kotlin.math.abs(biggestNight)) biggestNight = nightNet
        }

        // A null name here means no record held both players.
        val displayName = theirName ?: return null
        return HeadToHead(
            otherName = displayName,
            seasonNet = seasonNet,
            lifetimeNet = lifetimeNet,
            roundsTogether = roundsTogether,
            seasonRoundsTogether = seasonRoundsTogether,
            nightsWon = nightsWon,
            nightsLost = nightsLost,
            biggestNight = biggestNight,
            byGame = byGame.map { HeadToHead.GameFlow(it.key, it.value) }
                .sortedByDescending { kotlin.math.abs(it.net) }
        )
    }

    data class HeadToHead(
        val otherName: String,
        val seasonNet: Double,
        val lifetimeNet: Double,
        val roundsTogether: Int,
        val seasonRoundsTogether: Int,
        val nightsWon: Int,
        val nightsLost: Int,
        /** The night with the single biggest swing. */
        val biggestNight: Double,
        /** Lifetime per-game breakdown, biggest swing first. */
        val byGame: List<GameFlow>
    ) {
        data class GameFlow(val gameName: String, val net: Double)
    }
}
