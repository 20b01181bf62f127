// Stands in for the Firebase SDK (firebase-firestore): the error a failed call or listener reports.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String) : FirebaseException(message)
