package com.quadalor.sideactionsaloon.models

/**
 * Scores serialization helpers: scores are a 2D list [holeIndex][playerIndex],
 * serialized as a compact JSON-style string of nested arrays.
 */

fun encodeScores(scores: List<List<Int>>): String =
    scores.joinToString(prefix = "[", postfix = "]", separator = ",") { hole ->
        hole.joinToString(prefix = "[", postfix = "]", separator = ",")
    }

/**
 * raw: either the JSON string form or an already parsed list of lists.
 * Falls back to a zeroed grid on anything unparseable so the scoring UI stays
 * usable rather than crashing.
 */
fun decodeScores(raw: Any?, holeCount: Int, playerCount: Int): List<List<Int>> {
    // At least one column even for zero players, so the grid always has cells to edit.
    val fallback = List(holeCount) { MutableList(maxOf(playerCount, 1)) { 0 } }
    when (raw) {
        is String -> {
            val parsed = decodeJsonScores(raw)
            return parsed.ifEmpty { fallback }
        }
        is List<*> -> {
            // Non-list rows become empty and non-numeric cells are dropped, so rows can be shorter
            // than playerCount.
            val parsed = raw.map { row ->
                (row as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList()
            }
            return parsed.ifEmpty { fallback }
        }
        else -> return fallback
    }
}

/**
 * Minimal parser for the fixed [[n,n],...] shape encodeScores emits.
 * Returns emptyList() on any shape mismatch so the caller falls back to a
 * zeroed grid rather than half-parsed garbage.
 */
private fun decodeJsonScores(json: String): List<List<Int>> {
    val s = json.trim()
    if (s.length < 2 || s.first() != '[') return emptyList()
    val rows = mutableListOf<List<Int>>()
    var i = 1
    while (true) {
        val open = s.indexOf('[', i)
        if (open < 0 || open >= s.length) break
        val close = s.indexOf(']', open)
        if (close < 0) return emptyList()
        val inner = s.substring(open + 1, close).trim()
        // One bad cell rejects the whole grid: "[[4,5],[3,]]" returns empty because the trailing
        // "" isn't an Int. An inner "[]" becomes an empty row.
        rows += if (inner.isEmpty()) emptyList() else inner.split(',').map { it.trim().toIntOrNull() ?: return emptyList() }
        i = close + 1
    }
    return rows
}
