package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.games.Settlement
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Tracks which settlements in a round have been marked settled. Keyed by round
 * code, with a game + from/to + amount-cents fingerprint. Persists to
 * `settlement_ledger.json` in the given directory.
 *
 * JSON via the framework `org.json`.
 */
class SettlementLedger(dir: File) {

    private val file: File = File(dir, "settlement_ledger.json")
    private val settledByRound = mutableMapOf<String, MutableSet<String>>()

    init {
        load()
    }

    // ── isSettled(roundCode, settlement) — never touches disk ──
    fun isSettled(roundCode: String, settlement: Settlement): Boolean =
        settledByRound[roundCode]?.contains(key(settlement)) ?: false

    // ── setSettled(on, roundCode, settlement) toggles and synchronously
    //   flushes to disk. ──
    @Throws(JSONException::class)
    fun setSettled(on: Boolean, roundCode: String, settlement: Settlement) {
        val set = settledByRound.getOrPut(roundCode) { mutableSetOf() }
        val k = key(settlement)
        if (on) set.add(k) else set.remove(k)
        if (set.isEmpty()) settledByRound.remove(roundCode)
        save()
    }

    // ── load() reads storage fully before completing; a missing file or
    //   corrupt JSON leaves the ledger empty. ──
    private fun load() {
        val text = runCatching { file.readText() }.getOrNull() ?: return
        val root = runCatching { JSONObject(text) }.getOrNull() ?: return
        val settled = root.optJSONObject("settled") ?: return
        settledByRound.clear()
        for (round in settled.keys()) {
            val arr = settled.optJSONArray(round) ?: continue
            val keys = mutableSetOf<String>()
            for (i in 0 until arr.length()) keys.add(arr.optString(i))
            if (keys.isNotEmpty()) settledByRound[round] = keys
        }
    }

    // ── save() runs on every setSettled call; write failures are ignored ──
    @Throws(JSONException::class)
    private fun save() {
        val settled = JSONObject()
        // Sort for deterministic output
        for ((round, keys) in settledByRound) settled.put(round, JSONArray(keys.sorted()))
        val root = JSONObject().put("version", 1).put("settled", settled)
        runCatching { file.writeText(root.toString()) }
    }

    // The ledger's key: game|from|to|amount-in-cents.
    companion object {
        fun key(gameName: String, fromName: String, toName: String, amount: Double): String =
            "$gameName|$fromName|$toName|${(amount * 100).roundToInt()}"

        fun key(s: Settlement): String = key(s.gameName, s.from.name, s.to.name, s.amount)
    }
}
