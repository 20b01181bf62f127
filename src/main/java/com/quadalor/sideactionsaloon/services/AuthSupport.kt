/*
 * Returns the current Firebase user id, signing in anonymously first when no user exists, and
 * throws if there is still none.
 */
package com.quadalor.sideactionsaloon.services

import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

suspend fun ensureAuthUid(): String {
    val auth = Firebase.auth
    if (auth.currentUser == null) auth.signInAnonymously().await()
    return auth.currentUser?.uid ?: error("Not authenticated")
}
