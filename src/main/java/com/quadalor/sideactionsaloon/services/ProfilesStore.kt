/*
 * Keeps player profiles in memory and mirrors them to profiles.json in the given directory. The
 * constructor loads the file once, and after that the in-memory list is the source of truth. Every
 * change through upsert, delete or the first read of me rewrites the whole file. Readers get
 * copies or filtered lists, so they cannot change the stored list directly.
 */
package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.PaymentIdentity
import com.quadalor.sideactionsaloon.models.PaymentMethod
import com.quadalor.sideactionsaloon.models.PlayerProfile
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local profile persistence in profiles.json under [dir]:
 * a single local "me" profile plus saved regular players.
 */
class ProfilesStore(dir: File) {

    private val file = File(dir, "profiles.json")
    private val _profiles = mutableListOf<PlayerProfile>()

    init {
        load()
    }

    /**
     * Returns a new copy on each read, so a list a caller already holds does not change after
     * later upserts or deletes.
     */
    val profiles: List<PlayerProfile> get() = _profiles.toList()

    /** Returns the single local "me" profile, creating it if it doesn't exist yet. */
    val me: PlayerProfile
        get() {
            // Reading this property can write to disk: when no profile is marked me, a blank-named
            // one is added and saved, and later reads return that same entry.
            val existing = _profiles.firstOrNull { it.isMe }
            if (existing != null) return existing
            val created = PlayerProfile(name = "", isMe = true)
            _profiles.add(created)
            save()
            return created
        }

    val regulars: List<PlayerProfile> get() = _profiles.filter { !it.isMe }

    fun upsert(profile: PlayerProfile) {
        if (profile.isMe) {
            // Only one "me" profile may exist — demote any existing one.
            for (i in _profiles.indices) {
                if (_profiles[i].isMe) {
                    _profiles[i] = _profiles[i].copy(isMe = false)
                }
            }
        }
        // Matching is by id, so an existing id is replaced in place and keeps its position, while
        // a new id is appended. An incoming me with the old me's id just overwrites the copy
        // demoted above.
        val existing = _profiles.indexOfFirst { it.id == profile.id }
        if (existing >= 0) {
            _profiles[existing] = profile
        } else {
            _profiles.add(profile)
        }
        save()
    }

    fun delete(id: String) {
        val idx = _profiles.indexOfFirst { it.id == id }
        // Unknown ids and the me profile are left untouched, and nothing is saved in those cases.
        if (idx >= 0 && !_profiles[idx].isMe) {
            _profiles.removeAt(idx)
            save()
        }
    }

    // ── Persistence ────────────────────────────────────────────────────────

    private fun load() {
        // A missing or unreadable file, invalid JSON or a missing profiles array returns early and
        // leaves the list empty.
        val content = runCatching { file.readText() }.getOrNull() ?: return
        val root = runCatching { JSONObject(content) }.getOrNull() ?: return
        val arr = root.optJSONArray("profiles") ?: return
        _profiles.clear()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val id = obj.optString("id")
            val name = obj.optString("name")
            // An absent key and an explicit JSON null both become null, which matches save
            // omitting the key when the index is null.
            val handicapIndex = if (obj.has("handicapIndex") && !obj.isNull("handicapIndex")) {
                obj.optDouble("handicapIndex")
            } else {
                null
            }
            val paymentObj = obj.optJSONObject("payment")
            val payment = if (paymentObj != null) {
                PaymentIdentity(
                    method = PaymentMethod.fromRaw(paymentObj.optString("method")),
                    handle = paymentObj.optString("handle"),
                )
            } else {
                null
            }
            val isMe = obj.optBoolean("isMe", false)
            _profiles.add(
                PlayerProfile(
                    id = id,
                    name = name,
                    handicapIndex = handicapIndex,
                    payment = payment,
                    isMe = isMe,
                )
            )
        }
    }

    private fun save() {
        val arr = JSONArray()
        for (p in _profiles) {
            val obj = JSONObject().apply {
                put("id", p.id)
                put("name", p.name)
                put("isMe", p.isMe)
                p.handicapIndex?.let { put("handicapIndex", it) }
                p.payment?.let { pay ->
                    put(
                        "payment",
                        JSONObject()
                            .put("method", pay.method.rawValue)
                            .put("handle", pay.handle)
                    )
                }
            }
            arr.put(obj)
        }
        val root = JSONObject().apply {
            put("version", 1)
            put("profiles", arr)
        }
        runCatching { file.writeText(root.toString()) }
    }
}
