// Stands in for the Firebase SDK (firebase-firestore): an in-memory document store for this process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

/**
 * Keeps documents in memory by path and serves reads, writes, transactions and listeners
 * synchronously; unlike Firestore, every returned task is already complete and listeners run on
 * the calling thread.
 */
class FirebaseFirestore internal constructor() {
    private val documents = mutableMapOf<String, Map<String, Any>>()
    private val listeners = mutableMapOf<String, MutableList<(DocumentSnapshot?, FirebaseFirestoreException?) -> Unit>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** Runs [updateFunction] under the store's lock and then applies its writes; a throw fails the task and writes nothing. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> = synchronized(this) {
        val transaction = Transaction()
        // Runs the function once; Firestore may retry it on contention.
        val result = try { updateFunction.apply(transaction) } catch (e: Exception) { return Tasks.forException(e) }
        transaction.writes.forEach { it() }
        Tasks.forResult(result)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun snapshot(path: String) = synchronized(this) { DocumentSnapshot(documents[path]?.let { copy(it) as Map<String, Any> }) }

    /** Applies [change] to the stored document (null when absent), then tells the document's listeners. */
    internal fun write(path: String, change: (Map<String, Any>?) -> Map<String, Any?>?): Task<Void> {
        val targets = synchronized(this) {
            val next = change(documents[path])
                ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
            @Suppress("UNCHECKED_CAST")
            documents[path] = copy(next) as Map<String, Any>
            listeners[path].orEmpty().toList()
        }
        targets.forEach { it(snapshot(path), null) }
        return Tasks.forResult(null)
    }

    internal fun listen(path: String, listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration {
        synchronized(this) { listeners.getOrPut(path) { mutableListOf() }.add(listener) }
        listener(snapshot(path), null)
        return ListenerRegistration { synchronized(this) { listeners[path]?.remove(listener) } }
    }

    // Nested maps and lists are copied, so neither writers nor readers share state with the store;
    // a server timestamp becomes the write time.
    private fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { it.key to copy(it.value) }
        is List<*> -> value.map { copy(it) }
        is FieldValue -> Timestamp.now()
        else -> value
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.snapshot(path))

    fun set(data: Map<String, Any?>): Task<Void> = db.write(path) { data }

    /**
     * Merges top-level keys only; unlike Firestore, a dotted key such as a.b is stored as is
     * instead of updating a nested field.
     */
    fun update(data: Map<String, Any?>): Task<Void> = db.write(path) { old -> old?.plus(data) }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun addSnapshotListener(listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        db.listen(path, listener)
}

class Transaction internal constructor() {
    internal val writes = mutableListOf<() -> Unit>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.get().result

    fun update(documentRef: DocumentReference, field: String, value: Any?): Transaction =
        apply { writes += { documentRef.update(field, value) } }
}

class DocumentSnapshot internal constructor(val data: Map<String, Any>?) {
    fun exists() = data != null
}

fun interface ListenerRegistration {
    fun remove()
}
