package com.quadalor.sideactionsaloon.models

import java.util.Locale
import java.util.UUID

/**
 * Returns [raw] as an uppercase-dashed UUID when it is a UUID in
 * canonical dashed form (any case), otherwise null. Null, blank and
 * non-UUID strings all yield null.
 */
fun canonicalProfileId(raw: String?): String? {
    if (raw.isNullOrBlank()) return null
    return try {
        val uuid = UUID.fromString(raw)
        // UUID.fromString also accepts short forms like "1-2-3-4-5"; this round-trip comparison
        // rejects anything not already canonical.
        if (!uuid.toString().equals(raw, ignoreCase = true)) null
        else uuid.toString().uppercase(Locale.ROOT)
    } catch (_: IllegalArgumentException) {
        // Malformed input makes fromString throw, so it counts as no id.
        null
    }
}

/**
 * Deterministic profile id for a user id. A name-based v3 (MD5) UUID
 * of a fixed roster prefix plus [uid], uppercased, so the same uid
 * always yields the same profile id.
 */
fun profileIdForUid(uid: String): String =
    UUID.nameUUIDFromBytes(("sas.lobby.roster:$uid").toByteArray())
        .toString()
        .uppercase(Locale.ROOT)
