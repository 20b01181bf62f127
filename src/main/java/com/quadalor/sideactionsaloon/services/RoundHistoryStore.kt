/*
 * Keeps completed rounds and group events in two in-memory lists, each mirrored to its own JSON
 * file in one directory. Construction loads both files. Every archive or delete call changes the
 * list in memory, re-sorts it by date descending and rewrites the whole matching file. Each record
 * type has paired parse and serialize code, and shared helpers turn JSON arrays into lists. Read
 * and write errors are caught, so an unreadable file leaves its list empty and a failed write
 * changes only memory.
 */
package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.EventRecord
import com.quadalor.sideactionsaloon.models.GameResultRecord
import com.quadalor.sideactionsaloon.models.PlayerGameResult
import com.quadalor.sideactionsaloon.models.PlayerRecord
import com.quadalor.sideactionsaloon.models.RoundRecord
import com.quadalor.sideactionsaloon.models.SettlementRecord
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local persistence for completed rounds and group round-history events.
 * Rounds + events are saved as JSON files in the given directory. Each store loads existing
 * records on init; mutations write the whole file back, keeping newest-first order.
 *
 * Files are versioned root objects.
 */
class RoundHistoryStore(dir: File) {

    /**
     * Both files sit side by side in dir, and each one is rewritten in full on every save.
     */
    private val roundsFile = File(dir, "round_history.json")
    private val eventsFile = File(dir, "event_history.json")

    /**
     * Backing lists are kept newest-first by date, and only this class changes them.
     */
    private val _records = mutableListOf<RoundRecord>()
    private val _events  = mutableListOf<EventRecord>()

    /**
     * Each read returns a fresh copy, so callers cannot change the store through it, and later
     * changes do not show up in a list already returned.
     */
    val records: List<RoundRecord> get() = _records.toList()
    val events:  List<EventRecord> get() = _events.toList()

    /**
     * Rounds and events load independently, and a failure in one does not stop the other.
     */
    init {
        loadRounds()
        loadEvents()
    }

    // =========================================================================
    // Round records
    // =========================================================================

    /** Archive a completed round. Replaces any existing record with the same roundId. */
    fun archive(record: RoundRecord) {
        // Matching on roundId keeps one entry per id: archiving round "a" twice leaves a single
        // record holding the second call's data.
        val idx = _records.indexOfFirst { it.roundId == record.roundId }
        if (idx >= 0) _records[idx] = record else _records.add(record)
        // The list is re-sorted because a new record is appended at the end and a replaced one may
        // carry a different date. The sort is stable, so records with equal dates keep their
        // relative order.
        _records.sortByDescending { it.date }
        saveRounds()
    }

    /** Permanently remove a round from the local store. */
    fun delete(roundId: String) {
        // Every record with that id is removed. An unknown id changes nothing but still rewrites
        // the file.
        _records.removeAll { it.roundId == roundId }
        saveRounds()
    }

    // =========================================================================
    // Event records
    // =========================================================================

    /** Archive a group round-history event. Replaces any existing record with the same eventCode. */
    fun archive(event: EventRecord) {
        // This is the same replace-or-append rule as rounds, keyed on eventCode.
        val idx = _events.indexOfFirst { it.eventCode == event.eventCode }
        if (idx >= 0) _events[idx] = event else _events.add(event)
        _events.sortByDescending { it.date }
        saveEvents()
    }

    /** Permanently remove a group event from the local store. */
    fun deleteEvent(eventCode: String) {
        // An unknown eventCode still rewrites the events file unchanged.
        _events.removeAll { it.eventCode == eventCode }
        saveEvents()
    }

    // =========================================================================
    // Private helpers
    // =========================================================================

    private fun loadRounds() {
        // A missing file, unreadable text, invalid JSON or an absent "records" key all return
        // early and leave the list as it was.
        val root = readRoot(roundsFile) ?: return
        val arr = root.optJSONArray("records") ?: return
        // The list is cleared only once a records array has been found.
        _records.clear()
        for (i in 0 until arr.length()) {
            // Entries that are not JSON objects are skipped.
            val o = arr.optJSONObject(i) ?: continue
            _records.add(parseRoundRecord(o))
        }
        // Sorting here means the order stored in the file does not matter.
        _records.sortByDescending { it.date }
    }

    private fun saveRounds() {
        val arr = JSONArray()
        _records.forEach { arr.put(roundRecordJson(it)) }
        // The root object holds version 1 and the records array, matching what loadRounds reads.
        write(roundsFile, JSONObject().put("version", 1).put("records", arr))
    }

    /**
     * Missing fields fall back to opt defaults: strings become "", numbers 0 or 0.0, and arrays
     * empty lists. profileId is null when it is absent or JSON null. gameResults stays null when
     * its key is absent, which keeps it apart from an empty list.
     */
    private fun parseRoundRecord(o: JSONObject): RoundRecord = RoundRecord(
        roundId    = o.optString("roundId"),
        date       = o.optDouble("date", 0.0),
        courseName = o.optString("courseName"),
        holeCount  = o.optInt("holeCount"),
        gameNames  = toStringList(o.optJSONArray("gameNames")),
        players    = mapObjects(o.optJSONArray("players")) { p ->
            PlayerRecord(
                name        = p.optString("name"),
                profileId   = p.takeIf { it.has("profileId") && !it.isNull("profileId") }
                                  ?.optString("profileId"),
                netWinnings = p.optDouble("netWinnings", 0.0),
                holeScores  = toIntList(p.optJSONArray("holeScores")),
            )
        },
        settlements = mapObjects(o.optJSONArray("settlements")) { s ->
            SettlementRecord(
                fromName = s.optString("fromName"),
                toName   = s.optString("toName"),
                amount   = s.optDouble("amount", 0.0),
                gameName = s.optString("gameName"),
            )
        },
        gameResults = o.optJSONArray("gameResults")?.let { arr ->
            mapObjects(arr) { g ->
                GameResultRecord(
                    gameName = g.optString("gameName"),
                    results  = mapObjects(g.optJSONArray("results")) { r ->
                        PlayerGameResult(
                            name     = r.optString("name"),
                            winnings = r.optDouble("winnings", 0.0),
                            details  = r.optString("details"),
                        )
                    },
                )
            }
        },
    )

    /**
     * This mirrors parseRoundRecord key for key. profileId and gameResults are written only when
     * non-null, so a null value reloads as null.
     */
    private fun roundRecordJson(r: RoundRecord): JSONObject = JSONObject()
        .put("roundId",    r.roundId)
        .put("date",       r.date)
        .put("courseName", r.courseName)
        .put("holeCount",  r.holeCount)
        .put("gameNames",  JSONArray(r.gameNames))
        .apply {
            put("players", JSONArray().apply {
                r.players.forEach { p ->
                    put(JSONObject()
                        .put("name",        p.name)
                        .put("netWinnings", p.netWinnings)
                        .put("holeScores",  JSONArray(p.holeScores))
                        .apply { p.profileId?.let { put("profileId", it) } })
                }
            })
            put("settlements", JSONArray().apply {
                r.settlements.forEach { s ->
                    put(JSONObject()
                        .put("fromName", s.fromName)
                        .put("toName",   s.toName)
                        .put("amount",   s.amount)
                        .put("gameName", s.gameName))
                }
            })
            // A null value leaves out the gameResults key. An empty list writes [] and reloads as
            // an empty list, not null.
            r.gameResults?.let { results ->
                put("gameResults", JSONArray().apply {
                    results.forEach { gr ->
                        put(JSONObject()
                            .put("gameName", gr.gameName)
                            .put("results", JSONArray().apply {
                                gr.results.forEach { pr ->
                                    put(JSONObject()
                                        .put("name",     pr.name)
                                        .put("winnings", pr.winnings)
                                        .put("details",  pr.details))
                                }
                            }))
                    }
                })
            }
        }

    /**
     * This follows the same steps as loadRounds, reading the "events" array.
     */
    private fun loadEvents() {
        val root = readRoot(eventsFile) ?: return
        val arr = root.optJSONArray("events") ?: return
        _events.clear()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // championName and championNetTotal become null when their key is absent or JSON null.
            // championNetTotal is read as an int.
            _events.add(
                EventRecord(
                    eventCode          = o.optString("eventCode"),
                    date               = o.optDouble("date", 0.0),
                    courseName         = o.optString("courseName"),
                    organizerName      = o.optString("organizerName"),
                    foursomeRoundIds   = toStringList(o.optJSONArray("foursomeRoundIds")),
                    championName       = o.takeIf { it.has("championName") && !it.isNull("championName") }
                                          ?.optString("championName"),
                    championNetTotal   = o.takeIf { it.has("championNetTotal") && !it.isNull("championNetTotal") }
                                          ?.optInt("championNetTotal"),
                )
            )
        }
        // Sorting makes the loaded list newest-first whatever order the file holds.
        _events.sortByDescending { it.date }
    }

    private fun saveEvents() {
        val arr = JSONArray()
        _events.forEach { e ->
            arr.put(JSONObject()
                .put("eventCode",        e.eventCode)
                .put("date",             e.date)
                .put("courseName",       e.courseName)
                .put("organizerName",    e.organizerName)
                .put("foursomeRoundIds", JSONArray(e.foursomeRoundIds))
                .apply {
                    // Null champion fields are left out, so loadEvents reads them back as null.
                    e.championName?.let     { put("championName", it) }
                    e.championNetTotal?.let { put("championNetTotal", it) }
                })
        }
        write(eventsFile, JSONObject().put("version", 1).put("events", arr))
    }

    /**
     * Any exception from reading the file or parsing it becomes null.
     */
    private fun readRoot(file: File): JSONObject? = runCatching {
        JSONObject(file.readText())
    }.getOrNull()

    private fun write(file: File, root: JSONObject) {
        // Any exception is caught and discarded, and the caller gets no signal.
        runCatching { file.writeText(root.toString()) }
    }

    /**
     * A null array gives an empty list. optString turns a non-string element into text, so [1,"x"]
     * gives ["1","x"].
     */
    private fun toStringList(arr: JSONArray?): List<String> = buildList {
        if (arr == null) return@buildList
        for (i in 0 until arr.length()) add(arr.optString(i))
    }

    /**
     * optInt gives 0 for an element it cannot read as a number, so [4,"x"] gives [4,0].
     */
    private fun toIntList(arr: JSONArray?): List<Int> = buildList {
        if (arr == null) return@buildList
        for (i in 0 until arr.length()) add(arr.optInt(i))
    }

    /**
     * Elements that are not objects are skipped, so the result can be shorter than the array.
     */
    private fun <T> mapObjects(arr: JSONArray?, transform: (JSONObject) -> T): List<T> = buildList {
        if (arr == null) return@buildList
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            add(transform(o))
        }
    }
}
