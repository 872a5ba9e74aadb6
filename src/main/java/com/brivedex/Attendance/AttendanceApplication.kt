/*
 * Initializes Firebase when the application process starts and turns on crash collection; an
 * exception from either step is logged, not rethrown.
 */
package com.brivedex.Attendance

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AttendanceApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        try {
            FirebaseApp.initializeApp(this)
            // Skipped if initialization throws.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } catch (exception: Exception) {
            Log.e("AttendanceApplication", "Firebase initialization failed", exception)
        }
    }
}
