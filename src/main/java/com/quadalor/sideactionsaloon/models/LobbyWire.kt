package com.quadalor.sideactionsaloon.models

/**
 * Backend-free wire codec for lobbies: code normalization and generation,
 * Firestore dictionary conversion, forwarding resolution and echo
 * suppression. No transport lives here.
 */
object LobbyWire {
    /** Code symbols: A–Z without I, L and O, plus the digits 2–9. */
    const val CODE_ALPHABET: String = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"

    /**
     * With the 31-symbol alphabet, six symbols give 31^6 = 887,503,681 possible codes.
     */
    const val CODE_LENGTH: Int = 6

    /** How many candidate codes [uniqueCodeOrNull] draws before giving up. */
    private const val UNIQUE_CODE_DRAWS = 5

    /** Default hop limit for [resolveForwarded]. */
    const val DEFAULT_MAX_HOPS: Int = 12

    /**
     * Trims surrounding whitespace and uppercases — the single definition of
     * what a typed code is.
     */
    fun normalize(code: String): String =
        code.trim().uppercase()

    /** Default code generator for [uniqueCodeOrNull]'s `draw`. */
    fun generateCode(): String = MultiFoursomeRound.generateEventCode()

    /**
     * Draws up to [UNIQUE_CODE_DRAWS] codes from [draw] and returns the first
     * one [codeExists] reports free, or null when every draw is taken.
     */
    suspend fun uniqueCodeOrNull(
        draw: () -> String = { generateCode() },
        codeExists: suspend (String) -> Boolean,
    ): String? {
        // Draws are checked one at a time. Five taken codes in a row yield null, not an exception.
        repeat(UNIQUE_CODE_DRAWS) {
            val candidate = draw()
            if (!codeExists(candidate)) return candidate
        }
        return null
    }

    // ---- LobbyPlayer ↔ Firestore dict ------------------------------------

    private fun playerToDict(p: LobbyPlayer): Map<String, Any?> {
        // Write the canonical profile id when it parses, the raw one otherwise.
        val out = mutableMapOf<String, Any?>(
            "name" to p.name,
            "profileId" to (canonicalProfileId(p.profileId) ?: p.profileId),
            "joinedAt" to p.joinedAt,
            "isCaptain" to p.isCaptain,
        )
        // Null optionals are left out. playerFromDict reads an absent key as null, so null
        // round-trips.
        p.handicapIndex?.let { out["handicapIndex"] = it }
        p.foursomeIndex?.let { out["foursomeIndex"] = it }
        return out
    }

    /**
     * Parses one roster entry. A dict without a name returns null, and
     * [fromDict] drops that roster slot. A missing or non-canonical
     * `profileId` falls back to the id derived from the owner's [uid].
     * `handicapIndex`/`foursomeIndex` are optional — a wrong-typed or absent
     * value becomes null rather than rejecting the player.
     */
    internal fun playerFromDict(d: Map<String, Any?>, uid: String): LobbyPlayer? {
        // A nameless entry returns null, and fromDict drops that whole roster slot.
        val name = d["name"] as? String ?: return null
        // The roster key is the owner's uid, so a player without a usable profileId still gets one
        // tied to that key.
        val id = canonicalProfileId(d["profileId"] as? String)
            ?: profileIdForUid(uid)
        return LobbyPlayer(
            name = name,
            handicapIndex = d["handicapIndex"].asDoubleOrNull(),
            profileId = id,
            joinedAt = d["joinedAt"].asDouble(0.0),
            foursomeIndex = d["foursomeIndex"].asIntOrNull(),
            isCaptain = d["isCaptain"] as? Boolean ?: false,
        )
    }

    // ---- LobbyConfig ↔ Firestore dict ------------------------------------

    private fun configToDict(c: LobbyConfig): Map<String, Any?> = mapOf(
        "flavor" to c.flavor.rawValue,
        "capacity" to c.capacity,
        "course" to c.course.toFirestoreMap(),
        "scoringMode" to c.scoringMode.rawValue,
        "selectedGames" to c.selectedGames.map { it.rawValue },
        "gameStakes" to c.gameStakes,
        "stakeMultiplier" to c.stakeMultiplier,
    )

    /**
     * Flavor, course and scoring mode must parse, otherwise the whole config
     * is null. The remaining fields fall back to defaults when missing;
     * unknown game raws drop just that entry.
     */
    private fun configFromDict(d: Map<String, Any?>): LobbyConfig? {
        val flavor = LobbyFlavor.fromRaw(d["flavor"] as? String) ?: return null
        val courseDict = d["course"] as? Map<String, Any> ?: return null
        val course = courseFromFirestore(courseDict) ?: return null
        val scoringRaw = d["scoringMode"] as? String ?: return null
        val scoring = ScoringMode.entries.firstOrNull { it.rawValue == scoringRaw } ?: return null
        // selectedGames defaults empty; the capacity default is the flavor's
        // own minimum player count.
        val games = when (val raw = d["selectedGames"]) {
            // A missing or wrong-typed field and unknown game raws all reduce to an empty list, or
            // to fewer games, never to a null config.
            null -> emptyList()
            is List<*> -> raw.filterIsInstance<String>().mapNotNull { GameType.fromRaw(it) }
            else -> emptyList()
        }
        // gameStakes defaults empty: a missing or non-List field reads as an
        // empty one, and non-numeric elements are skipped.
        val gameStakes = (d["gameStakes"] as? List<*>)?.mapNotNull { it.asDoubleOrNull() } ?: emptyList()
        return LobbyConfig(
            flavor = flavor,
            capacity = d["capacity"].asIntOrNull() ?: LobbyState.minPlayers(flavor),
            course = course,
            scoringMode = scoring,
            selectedGames = games,
            gameStakes = gameStakes,
            stakeMultiplier = d["stakeMultiplier"].asDouble(1.0),
        )
    }

    // ---- Lobby ↔ Firestore dict -------------------------------------------

    /** Key of the forwarding code inside the lobby doc. */
    const val NEXT_LOBBY_CODE_KEY = "nextLobbyCode"

    /** Write fragment stamping a forwarding code; the code is normalized. */
    fun nextLobbyCodeStamp(code: String): Map<String, Any?> = mapOf(NEXT_LOBBY_CODE_KEY to normalize(code))

    /**
     * Every key written here feeds fingerprint. Adding, renaming or dropping one changes the
     * string compared in shouldEmit.
     */
    fun toDict(l: Lobby): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>(
            "code" to l.code,
            "state" to l.state.rawValue,
            "createdAt" to l.createdAt,
            "creatorUid" to l.creatorUid,
            "creatorEntitled" to l.creatorEntitled,
            "config" to configToDict(l.config),
            "roster" to l.roster.mapValues { playerToDict(it.value) },
        )
        // Left out rather than written as null. fromDict reads an absent key as null, so the round
        // trip keeps the value.
        l.nextLobbyCode?.let { out[NEXT_LOBBY_CODE_KEY] = it }
        return out
    }

    /**
     * Parses a lobby doc. `state`, `creatorUid` and `config` must parse,
     * otherwise null. Missing numerics default to 0, a missing `code` falls
     * back to the caller's [code], and roster entries that don't parse are
     * dropped.
     */
    fun fromDict(d: Map<String, Any?>, code: String): Lobby? {
        // An unknown or missing phase rejects the whole doc rather than defaulting.
        val state = LobbyPhase.fromRaw(d["state"] as? String) ?: return null
        val creatorUid = d["creatorUid"] as? String ?: return null
        val configMap = d["config"] as? Map<String, Any?> ?: return null
        val config = configFromDict(configMap) ?: return null
        // A missing or wrong-typed roster reads as empty. Non-String keys are then dropped before
        // sorting.
        val rosterDict = d["roster"] as? Map<*, *> ?: emptyMap<Any?, Any?>()

        // Sort keys first so parsing doesn't depend on map order.
        val roster = rosterDict.entries
            .mapNotNull { (k, v) -> (k as? String)?.let { key -> key to v } }
            .sortedBy { it.first }
            .mapNotNull { (key, v) ->
                (v as? Map<String, Any?>)?.let { playerFromDict(it, key) }?.let { key to it }
            }
            .toMap()

        return Lobby(
            code = d["code"] as? String ?: code,
            state = state,
            createdAt = d["createdAt"].asDouble(0.0),
            creatorUid = creatorUid,
            creatorEntitled = d["creatorEntitled"] as? Boolean ?: false,
            config = config,
            roster = roster,
            nextLobbyCode = d[NEXT_LOBBY_CODE_KEY] as? String,
        )
    }

    /**
     * The dotted field path a join writes for one player, so the update
     * touches only that roster entry.
     */
    fun rosterFieldPath(uid: String): String = "roster.$uid"

    /** One player's join-write payload: the player's dict at [rosterFieldPath]. */
    fun joinWritePayload(uid: String, player: LobbyPlayer): Map<String, Any?> =
        mapOf(rosterFieldPath(uid) to playerToDict(player))

    /** Roster in dealing order ([LobbyState.dealOrder]). */
    fun orderedRoster(l: Lobby): List<LobbyPlayer> = l.roster.values.sortedWith(LobbyState.dealOrder)

    // ---- forwarding resolution --------------------------------------------

    /**
     * Fetches the lobby for [code] and follows `nextLobbyCode` forwards for at
     * most [maxHops] hops. A missing lobby anywhere along the chain yields
     * null, as does a resolved lobby that [LobbyState.isExpired] at [now].
     */
    suspend fun resolveForwarded(
        code: String,
        now: Double,
        maxHops: Int = DEFAULT_MAX_HOPS,
        fetch: suspend (String) -> Lobby?,
    ): Lobby? {
        // Normalized here and at every hop, so a typed code with stray spaces or lowercase still
        // resolves.
        var current = fetch(normalize(code)) ?: return null
        var hops = 0
        // Each pass fetches once, so at most maxHops + 1 fetches happen in total. A cycle such as
        // A → B → A stops after maxHops hops and returns whichever lobby it reached, even though
        // that lobby still carries a forward.
        while (hops < maxHops) {
            val hop = current.nextLobbyCode ?: break
            // The hop is counted before its fetch, and a dangling forward returns null rather than
            // the last good lobby.
            hops++
            current = fetch(normalize(hop)) ?: return null
        }
        // Expiry is checked only on the final lobby, so an expired lobby in the middle of the
        // chain still forwards.
        if (LobbyState.isExpired(current, now)) return null
        return current
    }

    // ---- echo suppression -------------------------------------------------

    /** Canonical JSON of [toDict], used to recognize echoes of own writes. */
    fun fingerprint(lobby: Lobby): String = CanonicalJson.stringify(toDict(lobby))

    /**
     * A snapshot is emitted iff it carries no pending local writes and its
     * fingerprint differs from the last one written.
     */
    fun shouldEmit(snapshotJson: String, lastWrittenJson: String?, hasPendingWrites: Boolean): Boolean =
        !hasPendingWrites && snapshotJson != lastWrittenJson
}
