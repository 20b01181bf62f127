/*
 * Reads and writes event documents in the Firestore "events" collection, keyed by event code. Each
 * method first ensures a signed-in user through ensureAuthUid, then does its read or write.
 * updateFoursome rewrites only the matching entry of an event's foursomes array.
 */
package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.MultiFoursomeRound
import com.quadalor.sideactionsaloon.models.multiFoursomeRoundFromFirestore
import com.quadalor.sideactionsaloon.models.toFirestoreMap
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

class FirebaseEventService {
    private val db = Firebase.firestore
    private val collection = "events"

    suspend fun createEvent(event: MultiFoursomeRound) {
        ensureAuthUid()
        db.collection(collection).document(event.eventCode)
            .set(event.toFirestoreMap())
            .await()
    }

    @Throws(EventDecodeException::class)
    suspend fun fetchEvent(code: String): MultiFoursomeRound? {
        ensureAuthUid()
        // Codes are trimmed and uppercased, so lookup finds only documents stored under an
        // uppercase id.
        val normalized = code.trim().uppercase()
        val snap = db.collection(collection).document(normalized).get().await()
        if (!snap.exists()) return null
        val data = snap.data ?: return null
        // A missing document gives null, while a document that exists but fails to decode throws
        // EventDecodeException.
        return multiFoursomeRoundFromFirestore(data) ?: throw EventDecodeException()
    }

    suspend fun updateFoursome(eventCode: String, foursomeId: String, roundId: String, inviteCode: String) {
        ensureAuthUid()
        val docRef = db.collection(collection).document(eventCode.uppercase())
        // Read and write in one transaction, so a foursome starting at the same time can't
        // overwrite this entry from a stale read.
        db.runTransaction { tx ->
            val snap = tx.get(docRef)
            // An error thrown inside the transaction function fails the transaction and is
            // rethrown by await.
            val data = snap.data ?: error("Event not found")
            val foursomes = (data["foursomes"] as? List<*>) ?: error("Event not found")
            val updated = foursomes.map { f ->
                @Suppress("UNCHECKED_CAST")
                val m = f as Map<String, Any?>
                // Only the entry whose id matches gets the new roundId and inviteCode. If no entry
                // matches, the list is written back unchanged.
                if (m["id"] == foursomeId) m.toMutableMap().also {
                    it["roundId"] = roundId
                    it["inviteCode"] = inviteCode
                } else m
            }
            tx.update(docRef, "foursomes", updated)
        }.await()
    }

    class EventDecodeException : Exception("Could not read event data.")
}
