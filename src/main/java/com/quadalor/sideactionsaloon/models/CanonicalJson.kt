/*
 * Writes a map as compact JSON, sorting keys at every nesting depth so equal content yields
 * identical text.
 */
package com.quadalor.sideactionsaloon.models

import org.json.JSONObject

/** Deterministic JSON: object keys sorted, no whitespace, so equal maps give equal strings. */
object CanonicalJson {
    fun stringify(value: Map<String, Any?>): String = write(value)

    /**
     * Keys sort by their toString text; lists and arrays keep their order, and any other object
     * becomes its quoted toString string.
     */
    private fun write(value: Any?): String = when (value) {
        null -> "null"
        is Map<*, *> -> value.entries.sortedBy { it.key.toString() }
            .joinToString(",", "{", "}") { JSONObject.quote(it.key.toString()) + ":" + write(it.value) }
        is Iterable<*> -> value.joinToString(",", "[", "]") { write(it) }
        is Array<*> -> write(value.asList())
        is String -> JSONObject.quote(value)
        is Number, is Boolean -> value.toString()
        else -> JSONObject.quote(value.toString())
    }
}
