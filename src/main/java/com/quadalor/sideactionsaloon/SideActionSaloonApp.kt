package com.quadalor.sideactionsaloon

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * App entry point. Initializes Firebase when the application process starts.
 */
class SideActionSaloonApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before MainActivity creates its Firebase services.
        FirebaseApp.initializeApp(this)
    }
}
