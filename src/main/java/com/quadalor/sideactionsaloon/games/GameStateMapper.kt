/*
 * Turns a stored JSON string into a typed GameState. Each top-level section is read by its own
 * private parser, which returns that section's defaults when the section is missing or is not an
 * object. The parsers share one pattern: iterate an object's keys, read hole or golfer keys with
 * toIntOrNull, and use continue to skip any entry whose key or value has the wrong shape, so a bad
 * entry drops only itself. The nested hole-to-golfer parsers also drop holes whose inner map ends
 * up empty. The object holds no mutable state, so its calls need no ordering.
 */
package com.quadalor.sideactionsaloon.games

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses persisted game-state JSON into the typed [GameState] tree.
 *
 * Tolerant by design: missing keys, malformed values, and unknown enum tags
 * are skipped with the surviving fields preserved.
 *
 * Pure: String in, data out, no Android dependencies.
 */
object GameStateMapper {

    /**
     * Null or blank input returns a default GameState, as does text that does not parse as a JSON
     * object. Beyond that, each section falls back on its own, so one damaged section does not
     * empty the others.
     */
    fun parse(raw: String?): GameState {
        if (raw.isNullOrBlank()) return GameState()
        // runCatching absorbs the JSONException from malformed text such as "{" and from a
        // top-level array such as "[]". Both cases give the defaults.
        val root = runCatching { JSONObject(raw) }.getOrNull() ?: return GameState()
        // The key strings are the stored format. Renaming a key makes existing saved data load
        // that section as empty defaults.
        return GameState(
            closestToPin = parseHoleIntMap(root, "closestToPin"),
            greenies = parseHoleIntSetMap(root, "greenies"),
            sandies = parseHoleIntSetMap(root, "sandies"),
            bingoBangoBongo = parseBingoMap(root, "bingoBangoBongo"),
            landminesHazards = parseHazardsMap(root, "landminesHazards"),
            dotsAchievements = parseDotsMap(root, "dotsAchievements"),
            banker = parseBanker(root, "banker"),
            wolfClassicPartners = parseHoleNullableIntMap(root, "wolfClassicPartners"),
            wolfScotchPartners = parseHoleNullableIntMap(root, "wolfScotchPartners"),
            hammer = parseHammer(root, "hammer"),
            chaos = parseChaos(root, "chaos"),
            nassau = parseNassau(root, "nassau"),
            matchPlay = parseMatchPlay(root, "matchPlay"),
        )
    }

    /**
     * A press is kept only if side and startHole are both numbers, side is 0 or 1, and startHole
     * is in 1..18. Number.toInt truncates, so startHole 3.9 becomes 3, and
     * {"side":1,"startHole":19} is dropped. Presses keep their stored order and reuse the
     * NassauPress type.
     */
    private fun parseMatchPlay(root: JSONObject, key: String): MatchPlayState {
        val obj = root.optJSONObject(key) ?: return MatchPlayState()
        val presses = buildList {
            val arr = obj.optJSONArray("presses")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val p = arr.optJSONObject(i) ?: continue
                    val side = (p.opt("side") as? Number)?.toInt() ?: continue
                    val start = (p.opt("startHole") as? Number)?.toInt() ?: continue
                    if (start !in 1..18 || side !in 0..1) continue
                    add(NassauPress(side, start))
                }
            }
        }
        // When teamPlay is absent, optString returns null. Any null from fromRaw falls back to
        // SINGLES. A missing team array becomes an empty list.
        return MatchPlayState(
            teamPlay = MatchPlayTeamPlay.fromRaw(obj.optString("teamPlay", null))
                ?: MatchPlayTeamPlay.SINGLES,
            team1 = obj.optJSONArray("team1")?.toIntList().orEmpty(),
            team2 = obj.optJSONArray("team2")?.toIntList().orEmpty(),
            presses = presses,
        )
    }

    /**
     * Presses are filtered by the same side and startHole rules as in parseMatchPlay.
     * totalIsAggregate is false when the key is missing.
     */
    private fun parseNassau(root: JSONObject, key: String): NassauState {
        val obj = root.optJSONObject(key) ?: return NassauState()
        val presses = buildList {
            val arr = obj.optJSONArray("presses")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val p = arr.optJSONObject(i) ?: continue
                    val side = (p.opt("side") as? Number)?.toInt() ?: continue
                    val start = (p.opt("startHole") as? Number)?.toInt() ?: continue
                    if (start !in 1..18 || side !in 0..1) continue
                    add(NassauPress(side, start))
                }
            }
        }
        return NassauState(
            team1 = obj.optJSONArray("team1")?.toIntList().orEmpty(),
            team2 = obj.optJSONArray("team2")?.toIntList().orEmpty(),
            presses = presses,
            totalIsAggregate = obj.optBoolean("totalIsAggregate", false),
        )
    }

    /**
     * An assignment is skipped if its hole key is not an integer or if fromRaw returns null for
     * its card tag. skillWinners and greenieBlitzHits are nested inside this section object, not
     * at the root.
     */
    private fun parseChaos(root: JSONObject, key: String): ChaosState {
        val obj = root.optJSONObject(key) ?: return ChaosState()
        val assignments = buildMap {
            val a = obj.optJSONObject("assignments")
            if (a != null) {
                val keys = a.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    val hole = k.toIntOrNull() ?: continue
                    val type = ChaosCardType.fromRaw(a.optString(k, null)) ?: continue
                    put(hole, type)
                }
            }
        }
        return ChaosState(
            assignments = assignments,
            skillWinners = parseHoleNullableIntMap(obj, "skillWinners"),
            greenieBlitzHits = parseHoleIntSetMap(obj, "greenieBlitzHits"),
        )
    }

    /**
     * Unlike parseHoleIntMap, this keeps every hole whose key parses and maps values that are not
     * numbers to null instead of dropping them. For example, {"3":null,"4":2,"5":"x"} gives
     * {3=null, 4=2, 5=null}, so a stored explicit null still marks the hole as present.
     */
    private fun parseHoleNullableIntMap(root: JSONObject, key: String): Map<Int, Int?> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        val result = mutableMapOf<Int, Int?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            val hole = k.toIntOrNull() ?: continue
            val v = if (obj.isNull(k)) null else (obj.opt(k) as? Number)?.toInt()
            result[hole] = v
        }
        return result
    }

    private fun parseHammer(root: JSONObject, key: String): HammerState {
        val obj = root.optJSONObject(key) ?: return HammerState()
        // A missing baseStake becomes 20.0. The takeIf check turns a NaN result into 20.0 as well,
        // so later stake arithmetic never starts from NaN.
        val base = obj.optDouble("baseStake", 20.0).takeIf { !it.isNaN() } ?: 20.0
        val holeStates = buildMap<Int, HammerHoleState> {
            val hs = obj.optJSONObject("holeStates")
            if (hs != null) {
                val keys = hs.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    val hole = k.toIntOrNull() ?: continue
                    val hsObj = hs.optJSONObject(k) ?: continue
                    // A hole without a usable currentStake inherits the base stake. With base
                    // 10.0, {"7":{}} yields hole 7 at stake 10.0 with no folded team.
                    val stake = hsObj.optDouble("currentStake", base).takeIf { !it.isNaN() } ?: base
                    // foldedTeam is null when the key is missing, is JSON null, or holds something
                    // other than a number.
                    val folded = if (hsObj.has("foldedTeam") && !hsObj.isNull("foldedTeam")) {
                        (hsObj.opt("foldedTeam") as? Number)?.toInt()
                    } else null
                    put(hole, HammerHoleState(stake, folded))
                }
            }
        }
        return HammerState(
            baseStake = base,
            team1 = obj.optJSONArray("team1")?.toIntList().orEmpty(),
            team2 = obj.optJSONArray("team2")?.toIntList().orEmpty(),
            holeStates = holeStates,
        )
    }

    /**
     * Keeps element order and duplicates and skips non-numeric entries. Fractions are truncated,
     * so [1, "a", 2.8] becomes [1, 2].
     */
    private fun JSONArray.toIntList(): List<Int> {
        val result = mutableListOf<Int>()
        for (i in 0 until length()) {
            val v = (opt(i) as? Number)?.toInt() ?: continue
            result.add(v)
        }
        return result
    }

    /**
     * Reads three levels: hole key, then golfer key, then an array of hazard names. Names that
     * Hazard.fromRaw rejects are dropped, a golfer with no recognised hazards is omitted, and a
     * hole with no golfers left is omitted. For example, {"4":{"2":["bogus"]}} yields an empty
     * map.
     */
    private fun parseHazardsMap(root: JSONObject, key: String): Map<Int, Map<Int, Set<Hazard>>> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val holeKeys = obj.keys()
            while (holeKeys.hasNext()) {
                val holeStr = holeKeys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val perHole = obj.optJSONObject(holeStr) ?: continue
                val perGolfer = buildMap<Int, Set<Hazard>> {
                    val golferKeys = perHole.keys()
                    while (golferKeys.hasNext()) {
                        val golferStr = golferKeys.next()
                        val golferId = golferStr.toIntOrNull() ?: continue
                        val names = perHole.optJSONArray(golferStr) ?: continue
                        val hazards = buildSet {
                            for (i in 0 until names.length()) {
                                Hazard.fromRaw(names.optString(i, null))?.let { add(it) }
                            }
                        }
                        if (hazards.isNotEmpty()) put(golferId, hazards)
                    }
                }
                if (perGolfer.isNotEmpty()) put(hole, perGolfer)
            }
        }
    }

    /**
     * Same three-level walk and pruning as parseHazardsMap, with DotAchievement.fromRaw deciding
     * which names survive.
     */
    private fun parseDotsMap(root: JSONObject, key: String): Map<Int, Map<Int, Set<DotAchievement>>> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val holeKeys = obj.keys()
            while (holeKeys.hasNext()) {
                val holeStr = holeKeys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val perHole = obj.optJSONObject(holeStr) ?: continue
                val perGolfer = buildMap<Int, Set<DotAchievement>> {
                    val golferKeys = perHole.keys()
                    while (golferKeys.hasNext()) {
                        val golferStr = golferKeys.next()
                        val golferId = golferStr.toIntOrNull() ?: continue
                        val names = perHole.optJSONArray(golferStr) ?: continue
                        val dots = buildSet {
                            for (i in 0 until names.length()) {
                                DotAchievement.fromRaw(names.optString(i, null))?.let { add(it) }
                            }
                        }
                        if (dots.isNotEmpty()) put(golferId, dots)
                    }
                }
                if (perGolfer.isNotEmpty()) put(hole, perGolfer)
            }
        }
    }

    /**
     * minBet and maxBet default to 1.0 and 50.0, and a NaN reading falls back to the same default.
     * The four per-hole maps are read from inside the banker object.
     */
    private fun parseBanker(root: JSONObject, key: String): BankerState {
        val obj = root.optJSONObject(key) ?: return BankerState()
        return BankerState(
            minBet = obj.optDouble("minBet", 1.0).takeIf { !it.isNaN() } ?: 1.0,
            maxBet = obj.optDouble("maxBet", 50.0).takeIf { !it.isNaN() } ?: 50.0,
            holeBets = parseHoleIntDoubleMap(obj, "holeBets"),
            holePresses = parseHoleIntBoolMap(obj, "holePresses"),
            bankerPressBack = parseHoleBoolMap(obj, "bankerPressBack"),
            bankerOverride = parseHoleIntMap(obj, "bankerOverride"),
        )
    }

    /**
     * Bet amounts are kept as Double, so fractional stakes survive. A non-numeric amount skips
     * that golfer only.
     */
    private fun parseHoleIntDoubleMap(root: JSONObject, key: String): Map<Int, Map<Int, Double>> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val holeKeys = obj.keys()
            while (holeKeys.hasNext()) {
                val holeStr = holeKeys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val perHole = obj.optJSONObject(holeStr) ?: continue
                val perGolfer = buildMap<Int, Double> {
                    val golferKeys = perHole.keys()
                    while (golferKeys.hasNext()) {
                        val golferStr = golferKeys.next()
                        val golferId = golferStr.toIntOrNull() ?: continue
                        val v = (perHole.opt(golferStr) as? Number)?.toDouble() ?: continue
                        put(golferId, v)
                    }
                }
                if (perGolfer.isNotEmpty()) put(hole, perGolfer)
            }
        }
    }

    private fun parseHoleIntBoolMap(root: JSONObject, key: String): Map<Int, Map<Int, Boolean>> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val holeKeys = obj.keys()
            while (holeKeys.hasNext()) {
                val holeStr = holeKeys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val perHole = obj.optJSONObject(holeStr) ?: continue
                val perGolfer = buildMap<Int, Boolean> {
                    val golferKeys = perHole.keys()
                    while (golferKeys.hasNext()) {
                        val golferKey = golferKeys.next()
                        val golfer = golferKey.toIntOrNull() ?: continue
                        // Unlike the numeric parsers, a value that is not a boolean is stored as
                        // false rather than skipped, so the golfer key stays present.
                        put(golfer, perHole.optBoolean(golferKey, false))
                    }
                }
                if (perGolfer.isNotEmpty()) put(hole, perGolfer)
            }
        }
    }

    /**
     * Flat hole-to-flag map. Any hole key that parses is stored, and values that do not read as
     * booleans become false.
     */
    private fun parseHoleBoolMap(root: JSONObject, key: String): Map<Int, Boolean> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val holeKeys = obj.keys()
            while (holeKeys.hasNext()) {
                val holeStr = holeKeys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                put(hole, obj.optBoolean(holeStr, false))
            }
        }
    }

    /**
     * Flat hole-to-number map. Holes whose value is missing or not a number are left out entirely.
     */
    private fun parseHoleIntMap(root: JSONObject, key: String): Map<Int, Int> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val holeStr = keys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                // opt(..) as? Number rejects non-numeric JSON (strings like "oops")
                // and null — plain optInt would coerce those to 0.
                val value = (obj.opt(holeStr) as? Number)?.toInt() ?: continue
                put(hole, value)
            }
        }
    }

    /**
     * A hole whose array holds no numeric entries still gets an empty set, unlike the nested
     * parsers, which prune empty holes. A hole whose value is not an array is skipped.
     */
    private fun parseHoleIntSetMap(root: JSONObject, key: String): Map<Int, Set<Int>> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val holeStr = keys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val arr = obj.optJSONArray(holeStr) ?: continue
                put(hole, arr.toIntSet())
            }
        }
    }

    /**
     * Building a set collapses duplicate golfer ids, so [2, 2, 5] becomes {2, 5}.
     */
    private fun JSONArray.toIntSet(): Set<Int> = buildSet {
        for (i in 0 until length()) {
            // See parseHoleIntMap — reject non-numeric entries instead of 0.
            val gid = (opt(i) as? Number)?.toInt() ?: continue
            add(gid)
        }
    }

    /**
     * Each of the three slots is read on its own, so a hole can record bingo while bango and bongo
     * stay null. A hole whose value is not an object is skipped.
     */
    private fun parseBingoMap(root: JSONObject, key: String): Map<Int, BingoTriple> {
        val obj = root.optJSONObject(key) ?: return emptyMap()
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val holeStr = keys.next()
                val hole = holeStr.toIntOrNull() ?: continue
                val inner = obj.optJSONObject(holeStr) ?: continue
                put(
                    hole,
                    BingoTriple(
                        bingo = inner.optIntOrNull("bingo"),
                        bango = inner.optIntOrNull("bango"),
                        bongo = inner.optIntOrNull("bongo"),
                    ),
                )
            }
        }
    }

    // JSONObject.optInt returns 0 for `{"bingo": null}` and non-numeric
    // strings, conflating them with a legitimate ID 0 on load.
    private fun JSONObject.optIntOrNull(key: String): Int? {
        // The has and isNull checks map both an absent key and JSON null to null. The cast to
        // Number then rejects strings, and a fractional number is truncated.
        if (!has(key) || isNull(key)) return null
        return (opt(key) as? Number)?.toInt()
    }
}
