// Stands in for the Firebase SDK (firebase-firestore-ktx): the one in-memory store of the process.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

private val instance = FirebaseFirestore()

val Firebase.firestore: FirebaseFirestore get() = instance
