/*
 * Converts golf round models to and from the plain key-value maps stored as Firestore documents.
 * Each writer puts the required fields and leaves out null optional ones, and the matching reader
 * uses the same keys. Most readers return null when a required field is missing or has the wrong
 * type, and fill the rest with defaults. Round and multi-foursome maps embed a course map, and
 * foursome and round maps embed player maps, so the nested readers and writers call each other.
 * roundFromFirestore differs: it never returns null and falls back to a default for every field.
 */
package com.quadalor.sideactionsaloon.models

import com.quadalor.sideactionsaloon.games.GameStateEncoder
import com.quadalor.sideactionsaloon.games.GameStateMapper

@Suppress("UNCHECKED_CAST")

// ─── Course ───────────────────────────────────────────────────────────────────

fun Course.toFirestoreMap(): Map<String, Any> = buildMap {
    put("name", name)
    put("city", city)
    put("state", state)
    put("country", country)
    // Each hole becomes a map with four keys; both course readers expect the same keys.
    put("holes", holes.map { h ->
        mapOf("number" to h.number, "par" to h.par, "yardage" to h.yardage, "handicapRating" to h.handicapRating)
    })
    // Null ratings and par18 are left out, and the reader turns missing keys back into null.
    slopeRating?.let { put("slopeRating", it) }
    courseRating?.let { put("courseRating", it) }
    par18?.let { put("par18", it) }
}

/**
 * Reading through Number accepts an integer whether the map holds it as Long, Int or Double; toInt
 * truncates, so 4.7 becomes 4, and a non-number or null gives null.
 */
fun Any?.asIntOrNull(): Int? = (this as? Number)?.toInt()
fun Any?.asDoubleOrNull(): Double? = (this as? Number)?.toDouble()
/**
 * Same conversion, but a missing or non-numeric value gives the supplied default.
 */
private fun Any?.asInt(default: Int): Int = (this as? Number)?.toInt() ?: default
fun Any?.asDouble(default: Double): Double = (this as? Number)?.toDouble() ?: default

fun courseFromFirestore(dict: Map<String, Any>): Course? {
    // Name is the only required course field; missing place fields become empty strings.
    val name = dict["name"] as? String ?: return null
    val city = dict["city"] as? String ?: ""
    val state = dict["state"] as? String ?: ""
    val country = dict["country"] as? String ?: ""

    // Malformed holes are dropped; the rest are sorted by hole number.
    val holes = ((dict["holes"] as? List<Map<String, Any>>) ?: emptyList()).mapNotNull { h ->
        val num = h["number"].asIntOrNull() ?: return@mapNotNull null
        val par = h["par"].asIntOrNull() ?: return@mapNotNull null
        HoleInfo(num, par, h["yardage"].asInt(0), h["handicapRating"].asInt(num))
    }.sortedBy { it.number }

    return Course(
        name = name,
        city = city,
        state = state,
        country = country,
        holes = holes,
        slopeRating = dict["slopeRating"].asDoubleOrNull(),
        courseRating = dict["courseRating"].asDoubleOrNull(),
        par18 = dict["par18"].asIntOrNull(),
    )
}

// ─── Player ───────────────────────────────────────────────────────────────────

fun Player.toFirestoreMap(): Map<String, Any> = buildMap {
    put("id", id)
    put("name", name)
    handicapIndex?.let { put("handicapIndex", it) }
    courseHandicap?.let { put("courseHandicap", it) }
}

fun playerFromFirestore(dict: Map<String, Any>): Player? {
    val name = dict["name"] as? String ?: return null
    return Player(name, handicapIndex = dict["handicapIndex"].asDoubleOrNull(), courseHandicap = dict["courseHandicap"].asIntOrNull())
        .apply { (dict["id"] as? String)?.let { id = it } }
}

// ─── Foursome ─────────────────────────────────────────────────────────────────

fun Foursome.toFirestoreMap(): Map<String, Any> = buildMap {
    put("id", id)
    put("players", players.map { it.toFirestoreMap() })
    put("captainPlayerId", captainPlayerId)
    roundId?.let { put("roundId", it) }
    inviteCode?.let { put("inviteCode", it) }
}

fun foursomeFromFirestore(dict: Map<String, Any>): Foursome? {
    val id = dict["id"] as? String ?: return null
    val captainPlayerId = dict["captainPlayerId"] as? String ?: return null
    // The players list itself is required, but entries without a name are dropped. A foursome can
    // therefore come back with fewer players, and captainPlayerId is not checked against them.
    val playersList = dict["players"] as? List<Map<String, Any>> ?: return null
    val players = playersList.mapNotNull { playerFromFirestore(it) }
    return Foursome(
        id = id,
        players = players,
        captainPlayerId = captainPlayerId,
        roundId = dict["roundId"] as? String,
        inviteCode = dict["inviteCode"] as? String,
    )
}

// ─── MultiFoursomeRound ───────────────────────────────────────────────────────

fun MultiFoursomeRound.toFirestoreMap(): Map<String, Any> = buildMap {
    put("id", id)
    put("eventCode", eventCode)
    put("course", course.toFirestoreMap())
    // Enums are stored by rawValue and read back through ScoringMode.from and
    // HoleSelection.fromRaw.
    put("scoringMode", scoringMode.rawValue)
    put("holeSelection", holeSelection.rawValue)
    put("stakeMultiplier", stakeMultiplier)
    put("selectedGames", selectedGames.map { it.rawValue })
    put("gameStakes", gameStakes)
    put("foursomes", foursomes.map { it.toFirestoreMap() })
    put("createdAt", createdAt)
    put("organizerName", organizerName)
    organizerUid?.let { put("organizerUid", it) }
    // creatorEntitled is written only alongside an organizerUid.
    if (organizerUid != null) put("creatorEntitled", creatorEntitled)
    originLobbyCode?.let { put("originLobbyCode", it) }
}

fun multiFoursomeRoundFromFirestore(dict: Map<String, Any>): MultiFoursomeRound? {
    val id = dict["id"] as? String ?: return null
    val eventCode = dict["eventCode"] as? String ?: return null
    val courseMap = dict["course"] as? Map<String, Any> ?: return null
    val course = courseFromFirestore(courseMap) ?: return null
    // A missing scoringMode rejects the whole round, but a missing or unrecognized holeSelection
    // falls back to FULL18.
    val scoringMode = ScoringMode.from(dict["scoringMode"] as? String ?: return null)
    val holeSelection = HoleSelection.fromRaw(dict["holeSelection"] as? String) ?: HoleSelection.FULL18
    val stakeMultiplier = dict["stakeMultiplier"].asDouble(1.0)
    // The lists of games, stakes and foursomes must all be present, even if empty, or the reader
    // returns null.
    val selectedGamesRaw = dict["selectedGames"] as? List<String> ?: return null
    val gameStakesRaw = dict["gameStakes"] as? List<*> ?: return null
    val foursomesRaw = dict["foursomes"] as? List<Map<String, Any>> ?: return null
    val createdAt = dict["createdAt"].asDouble(0.0)
    val organizerName = dict["organizerName"] as? String ?: ""

    // Unknown game raw values are dropped, while every stake element is kept, and a non-number
    // becomes 0.0. The two lists can therefore differ in length after reading.
    val selectedGames = selectedGamesRaw.mapNotNull { GameType.fromRaw(it) }
    val gameStakes = gameStakesRaw.map { it.asDouble(0.0) }
    val foursomes = foursomesRaw.mapNotNull { foursomeFromFirestore(it) }

    // creatorEntitled is false whenever the key is absent, which covers rounds written without an
    // organizerUid.
    return MultiFoursomeRound(
        id = id,
        eventCode = eventCode,
        course = course,
        scoringMode = scoringMode,
        holeSelection = holeSelection,
        stakeMultiplier = stakeMultiplier,
        selectedGames = selectedGames,
        gameStakes = gameStakes,
        foursomes = foursomes,
        createdAt = createdAt,
        organizerName = organizerName,
        organizerUid = dict["organizerUid"] as? String,
        creatorEntitled = dict["creatorEntitled"] as? Boolean ?: false,
        originLobbyCode = dict["originLobbyCode"] as? String,
    )
}

// ─── Round ────────────────────────────────────────────────────────────────────

fun Round.toFirestoreMap(hostDeviceId: String, createdAt: Any): Map<String, Any> = buildMap {
    // hostDeviceId and createdAt come from the caller rather than the Round, and createdAt is
    // stored exactly as passed.
    put("hostDeviceId", hostDeviceId)
    put("stakeMultiplier", stakeMultiplier)
    put("isComplete", isComplete)
    put("currentHole", currentHole)
    put("scoringMode", scoringMode.rawValue)
    put("course", course.toFirestoreMap())
    put("players", players.map { it.toFirestoreMap() })
    put("selectedGames", selectedGames)
    put("gameStakes", gameStakes)
    // Scores are encoded here and decoded by decodeScores in roundFromFirestore; the game engine
    // state goes through GameStateEncoder and is read back with GameStateMapper.
    put("scores", encodeScores(scores))
    put("gameState", GameStateEncoder.encode(gameState))
    put("createdAt", createdAt)
    originLobbyCode?.let { put("originLobbyCode", it) }
}

/** Best-effort parse of a round document; missing or malformed fields fall back to defaults. */
fun roundFromFirestore(data: Map<String, Any>, inviteCode: String): Round {
    // A missing course gives an empty map, so the course gets empty text fields and no holes
    // instead of failing as courseFromFirestore would.
    val courseMap = data["course"] as? Map<String, Any> ?: emptyMap()
    // filterIsInstance skips list elements that are not maps; after that, holes follow the same
    // drop, default and sort rules as courseFromFirestore.
    val holes = ((courseMap["holes"] as? List<*>)?.filterIsInstance<Map<String, Any>>() ?: emptyList())
        .mapNotNull { h ->
            val num = h["number"].asIntOrNull() ?: return@mapNotNull null
            val par = h["par"].asIntOrNull() ?: return@mapNotNull null
            HoleInfo(num, par, h["yardage"].asInt(0), h["handicapRating"].asInt(num))
        }.sortedBy { it.number }
    val course = Course(
        name = courseMap["name"] as? String ?: "",
        city = courseMap["city"] as? String ?: "",
        state = courseMap["state"] as? String ?: "",
        country = courseMap["country"] as? String ?: "",
        holes = holes,
        slopeRating = courseMap["slopeRating"].asDoubleOrNull(),
        courseRating = courseMap["courseRating"].asDoubleOrNull(),
        par18 = courseMap["par18"].asIntOrNull(),
    )

    val players = (data["players"] as? List<*>)
        ?.filterIsInstance<Map<String, Any>>()
        ?.mapNotNull { playerFromFirestore(it) } ?: emptyList()

    val selectedGames = (data["selectedGames"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
    // Non-numeric stakes are removed rather than zeroed, so [5, "x", 10] reads as [5.0, 10.0].
    val gameStakes = (data["gameStakes"] as? List<*>)?.mapNotNull { it.asDoubleOrNull() } ?: emptyList()
    // A document with no scoringMode is read as "gross".
    val mode = ScoringMode.from(data["scoringMode"] as? String ?: "gross")
    // Defaults to hole 1; a stored 3.0 reads as 3.
    val currentHole = (data["currentHole"] as? Number)?.toInt() ?: 1
    val isComplete = data["isComplete"] as? Boolean ?: false
    // decodeScores is given the counts of holes and players that survived parsing, so dropped
    // malformed entries shrink the sizes it receives.
    val scores = decodeScores(data["scores"], holes.size, players.size)

    // Persisted engine state, if the document carries one.
    val gameState = GameStateMapper.parse(data["gameState"] as? String)

    // inviteCode comes from the caller, not the document, and hostDeviceId stays null when it is
    // not stored as a String.
    return Round(
        inviteCode = inviteCode,
        course = course,
        players = players,
        selectedGames = selectedGames,
        gameStakes = gameStakes,
        scoringMode = mode,
        currentHole = currentHole,
        isComplete = isComplete,
        scores = scores,
        gameState = gameState,
        stakeMultiplier = data["stakeMultiplier"].asDouble(1.0),
        originLobbyCode = data["originLobbyCode"] as? String,
        hostDeviceId = data["hostDeviceId"] as? String,
    )
}
