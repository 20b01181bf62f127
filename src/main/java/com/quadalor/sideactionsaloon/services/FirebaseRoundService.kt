package com.quadalor.sideactionsaloon.services

import com.quadalor.sideactionsaloon.models.Round
import com.quadalor.sideactionsaloon.models.encodeScores
import com.quadalor.sideactionsaloon.models.roundFromFirestore
import com.quadalor.sideactionsaloon.models.toFirestoreMap
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class FirebaseRoundService {

    private val db: FirebaseFirestore = Firebase.firestore

    /**
     * One-shot fetch of a round by invite code. Any failure is reported
     * as a RoundResult.Error instead of being thrown.
     */
    suspend fun joinRound(inviteCode: String): RoundResult = try {
        ensureAuthUid()
        // Normalized so " abc12 " and "ABC12" open the same document.
        val code = inviteCode.trim().uppercase()
        val snapshot = db.collection("rounds").document(code).get().await()
        classifyRoundSnapshot(snapshot.exists(), snapshot.data, code)
    } catch (e: Exception) {
        RoundResult.Error(e.message ?: "Connection failed.")
    }

    /** Opens a live Firestore listener that emits RoundResult on every change. */
    fun observeRound(inviteCode: String): Flow<RoundResult> = callbackFlow {
        val code = inviteCode.trim().uppercase()

        // Authenticate before attaching the listener.
        try {
            ensureAuthUid()
        } catch (e: Exception) {
            trySend(RoundResult.Error("Couldn't connect. Check your network and retry."))
            // Closing after the error makes the collector get the message and then completion;
            // returning skips attaching a listener.
            close()
            return@callbackFlow
        }

        val listener = db.collection("rounds").document(code)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Listener errors are emitted without closing the flow.
                    trySend(RoundResult.Error(error.localizedMessage ?: "Sync error."))
                    return@addSnapshotListener
                }
                if (snapshot != null && snapshot.exists()) {
                    val data = snapshot.data
                    if (data == null) {
                        trySend(RoundResult.Error("Could not read round data."))
                        return@addSnapshotListener
                    }
                    trySend(RoundResult.Success(roundFromFirestore(data, code)))
                } else {
                    // A missing document emits an error but keeps listening, so a later-created
                    // round still arrives as Success.
                    trySend(RoundResult.Error("Round not found. Check your code."))
                }
            }

        // awaitClose keeps the flow open until the collector cancels, then removes the listener so
        // Firestore stops delivering snapshots; callbackFlow fails if its block returns without
        // closing.
        awaitClose { listener.remove() }
    }

    /** Creates a new round document in Firestore and returns the creator's uid. */
    suspend fun createRound(round: Round): String {
        val uid = ensureAuthUid()
        // set overwrites any round already stored under this code; the timestamp is filled in by
        // the server, not the device clock.
        db.collection("rounds").document(round.inviteCode).set(round.toFirestoreMap(uid, FieldValue.serverTimestamp())).await()
        return uid
    }

    suspend fun fetchRoundOnce(inviteCode: String): Round? {
        ensureAuthUid()
        val code = inviteCode.trim().uppercase()
        val snapshot = db.collection("rounds")
            .document(code)
            .get().await()
        if (!snapshot.exists()) return null
        return roundFromFirestore(snapshot.data ?: return null, code)
    }

    /** Shallow write of the scoring fields only: scores and currentHole; the round's other
     *  fields are left untouched. */
    suspend fun pushScoreUpdate(inviteCode: String, scores: List<List<Int>>, currentHole: Int) {
        // The code is used as the document id unchanged, and update fails when no document has
        // that id.
        db.collection("rounds").document(inviteCode)
            .update(mapOf("scores" to encodeScores(scores), "currentHole" to currentHole))
            .await()
    }

    /** Writes a serialized game state snapshot to the round doc. */
    suspend fun pushGameStateUpdate(inviteCode: String, json: String) {
        db.collection("rounds").document(inviteCode).update("gameState", json).await()
    }

    suspend fun endRound(inviteCode: String) {
        db.collection("rounds").document(inviteCode).update("isComplete", true).await()
    }
}

/** Classify a Firestore document's existence and data into a RoundResult. */
internal fun classifyRoundSnapshot(
    exists: Boolean,
    data: Map<String, Any>?,
    inviteCode: String
): RoundResult = when {
    // Existence is checked first, so a missing document is NotFound rather than an unreadable-data
    // Error.
    !exists -> RoundResult.NotFound
    data == null -> RoundResult.Error("Could not read round data.")
    else -> RoundResult.Success(roundFromFirestore(data, inviteCode))
}
