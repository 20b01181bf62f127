// Stands in for the Firebase SDK (firebase-firestore): sentinel values written in place of a field.
package com.google.firebase.firestore

class FieldValue private constructor() {
    companion object {
        /** Stored as the time of the write. */
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
