package com.quadalor.sideactionsaloon.games

import org.json.JSONArray
import org.json.JSONObject

/**
 * Encodes a [GameState] to JSON. Sections that are empty or hold only
 * default values are left out.
 */
object GameStateEncoder {

    /**
     * An empty state, or one holding only default values, encodes to "{}".
     */
    fun encode(state: GameState): String = encodeToJson(state).toString()

    fun encodeToJson(state: GameState): JSONObject {
        val root = JSONObject()
        holeIntMap(state.closestToPin)?.let { root.put("closestToPin", it) }
        holeIntSetMap(state.greenies)?.let { root.put("greenies", it) }
        holeIntSetMap(state.sandies)?.let { root.put("sandies", it) }
        bingoMap(state.bingoBangoBongo)?.let { root.put("bingoBangoBongo", it) }
        hazardsMap(state.landminesHazards)?.let { root.put("landminesHazards", it) }
        dotsMap(state.dotsAchievements)?.let { root.put("dotsAchievements", it) }
        bankerObj(state.banker)?.let { root.put("banker", it) }
        holeNullableIntMap(state.wolfClassicPartners)?.let { root.put("wolfClassicPartners", it) }
        holeNullableIntMap(state.wolfScotchPartners)?.let { root.put("wolfScotchPartners", it) }
        hammerObj(state.hammer)?.let { root.put("hammer", it) }
        chaosObj(state.chaos)?.let { root.put("chaos", it) }
        nassauObj(state.nassau)?.let { root.put("nassau", it) }
        matchPlayObj(state.matchPlay)?.let { root.put("matchPlay", it) }
        return root
    }

    // ─── Shared map builders ──────────────────────────────────────────────

    private fun holeIntMap(map: Map<Int, Int>): JSONObject? {
        if (map.isEmpty()) return null
        val obj = JSONObject()
        // JSON object keys must be strings, so hole 7 is written under the key "7".
        map.forEach { (k, v) -> obj.put(k.toString(), v) }
        return obj
    }

    private fun holeIntSetMap(map: Map<Int, Set<Int>>): JSONObject? {
        val obj = JSONObject()
        map.forEach { (k, v) ->
            if (v.isNotEmpty()) obj.put(k.toString(), JSONArray(v.sorted()))
        }
        // Returning null when every set was empty keeps the section out of the root entirely.
        return if (obj.length() > 0) obj else null
    }

    private fun holeNullableIntMap(map: Map<Int, Int?>): JSONObject? {
        if (map.isEmpty()) return null
        val obj = JSONObject()
        map.forEach { (k, v) ->
            obj.put(k.toString(), if (v == null) JSONObject.NULL else v)
        }
        return obj
    }

    private fun bingoMap(map: Map<Int, BingoTriple>): JSONObject? {
        if (map.isEmpty()) return null
        val obj = JSONObject()
        map.forEach { (hole, triple) ->
            val inner = JSONObject()
            // Unset parts are omitted, so a hole with all three null is still written, as {}.
            triple.bingo?.let { inner.put("bingo", it) }
            triple.bango?.let { inner.put("bango", it) }
            triple.bongo?.let { inner.put("bongo", it) }
            obj.put(hole.toString(), inner)
        }
        return obj
    }

    private fun hazardsMap(map: Map<Int, Map<Int, Set<Hazard>>>): JSONObject? {
        val outer = JSONObject()
        map.forEach { (hole, byShooter) ->
            val inner = JSONObject()
            byShooter.forEach { (shooter, hazards) ->
                if (hazards.isNotEmpty()) {
                    // Hazards are written by raw value in the set's own order, without sorting. A
                    // shooter with no hazards, and a hole left with no shooters, are omitted.
                    inner.put(shooter.toString(), JSONArray(hazards.map { it.raw }))
                }
            }
            if (inner.length() > 0) outer.put(hole.toString(), inner)
        }
        return if (outer.length() > 0) outer else null
    }

    private fun dotsMap(map: Map<Int, Map<Int, Set<DotAchievement>>>): JSONObject? {
        val outer = JSONObject()
        map.forEach { (hole, byPlayer) ->
            val inner = JSONObject()
            byPlayer.forEach { (pid, ach) ->
                if (ach.isNotEmpty()) {
                    inner.put(pid.toString(), JSONArray(ach.map { it.raw }))
                }
            }
            if (inner.length() > 0) outer.put(hole.toString(), inner)
        }
        return if (outer.length() > 0) outer else null
    }

    // ─── Per-game encoders ────────────────────────────────────────────────

    private fun bankerObj(b: BankerState): JSONObject? {
        // 1.0 and 50.0 are the limits treated as default here. Once anything differs, both limits
        // are always written, even if only one was changed.
        if (b.holeBets.isEmpty() && b.holePresses.isEmpty() &&
            b.bankerPressBack.isEmpty() && b.bankerOverride.isEmpty() &&
            b.minBet == 1.0 && b.maxBet == 50.0
        ) return null
        val obj = JSONObject().put("minBet", b.minBet).put("maxBet", b.maxBet)
        intDoubleMap(b.holeBets)?.let { obj.put("holeBets", it) }
        intBoolMap(b.holePresses)?.let { obj.put("holePresses", it) }
        // Each press-back entry is written under its stringified key.
        if (b.bankerPressBack.isNotEmpty()) {
            val pb = JSONObject()
            b.bankerPressBack.forEach { (k, v) -> pb.put(k.toString(), v) }
            obj.put("bankerPressBack", pb)
        }
        holeIntMap(b.bankerOverride)?.let { obj.put("bankerOverride", it) }
        return obj
    }

    private fun intDoubleMap(map: Map<Int, Map<Int, Double>>): JSONObject? {
        val outer = JSONObject()
        map.forEach { (k, inner) ->
            if (inner.isNotEmpty()) {
                val innerObj = JSONObject()
                inner.forEach { (pid, v) -> innerObj.put(pid.toString(), v) }
                outer.put(k.toString(), innerObj)
            }
        }
        return if (outer.length() > 0) outer else null
    }

    private fun intBoolMap(map: Map<Int, Map<Int, Boolean>>): JSONObject? {
        val outer = JSONObject()
        map.forEach { (k, inner) ->
            if (inner.isNotEmpty()) {
                val innerObj = JSONObject()
                inner.forEach { (pid, v) -> innerObj.put(pid.toString(), v) }
                outer.put(k.toString(), innerObj)
            }
        }
        return if (outer.length() > 0) outer else null
    }

    private fun hammerObj(h: HammerState): JSONObject? {
        // A base stake of 20.0 with no teams and no hole states counts as default.
        if (h.team1.isEmpty() && h.team2.isEmpty() && h.holeStates.isEmpty() && h.baseStake == 20.0) return null
        val obj = JSONObject().put("baseStake", h.baseStake)
        if (h.team1.isNotEmpty()) obj.put("team1", JSONArray(h.team1))
        if (h.team2.isNotEmpty()) obj.put("team2", JSONArray(h.team2))
        if (h.holeStates.isNotEmpty()) {
            val states = JSONObject()
            h.holeStates.forEach { (hole, st) ->
                val s = JSONObject().put("currentStake", st.currentStake)
                // A hole with no folded team carries only currentStake.
                st.foldedTeam?.let { s.put("foldedTeam", it) }
                states.put(hole.toString(), s)
            }
            obj.put("holeStates", states)
        }
        return obj
    }

    private fun chaosObj(c: ChaosState): JSONObject? {
        // If any of the three maps has entries, an empty skillWinners or greenieBlitzHits is still
        // left out.
        if (c.assignments.isEmpty() && c.skillWinners.isEmpty() && c.greenieBlitzHits.isEmpty()) return null
        val obj = JSONObject()
        if (c.assignments.isNotEmpty()) {
            val assignments = JSONObject()
            c.assignments.forEach { (hole, card) -> assignments.put(hole.toString(), card.raw) }
            obj.put("assignments", assignments)
        }
        holeNullableIntMap(c.skillWinners)?.let { obj.put("skillWinners", it) }
        holeIntSetMap(c.greenieBlitzHits)?.let { obj.put("greenieBlitzHits", it) }
        return obj
    }

    private fun nassauObj(n: NassauState): JSONObject? {
        // Once anything is set, both team arrays are written, even if empty. totalIsAggregate is
        // written whether true or false.
        if (n.team1.isEmpty() && n.team2.isEmpty() && n.presses.isEmpty() && !n.totalIsAggregate) return null
        val obj = JSONObject().put("team1", JSONArray(n.team1)).put("team2", JSONArray(n.team2))
            .put("totalIsAggregate", n.totalIsAggregate)
        if (n.presses.isNotEmpty()) {
            val arr = JSONArray()
            n.presses.forEach { p ->
                arr.put(JSONObject().put("side", p.side).put("startHole", p.startHole))
            }
            obj.put("presses", arr)
        }
        return obj
    }

    private fun matchPlayObj(m: MatchPlayState): JSONObject? {
        // SINGLES with no teams or presses counts as default. Otherwise teamPlay is written by its
        // raw value.
        if (m.team1.isEmpty() && m.team2.isEmpty() && m.presses.isEmpty() &&
            m.teamPlay == MatchPlayTeamPlay.SINGLES
        ) return null
        val obj = JSONObject().put("teamPlay", m.teamPlay.raw)
            .put("team1", JSONArray(m.team1)).put("team2", JSONArray(m.team2))
        if (m.presses.isNotEmpty()) {
            val arr = JSONArray()
            m.presses.forEach { p ->
                arr.put(JSONObject().put("side", p.side).put("startHole", p.startHole))
            }
            obj.put("presses", arr)
        }
        return obj
    }
}
