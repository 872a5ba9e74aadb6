/*
 * Runs as periodic WorkManager work. It reads the stored session, stops early when no one is
 * signed in, and otherwise passes the live-tracking requirements to the notifier, which decides
 * whether to raise the notice.
 */
package com.brivedex.Attendance.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.service.LiveTrackingBlockerNotifier
import com.brivedex.Attendance.service.LiveTrackingPermissionGate

/** The periodic check that raises the blocker notice when a permission or setting is missing. */
class LiveTrackingBlockerWorker(
    appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {

    override fun doWork(): Result {
        val prefs = PreferenceManager(applicationContext)
        // A null or blank token means no one is signed in, so there is nothing to check.
        if (prefs.authToken.isNullOrBlank()) return Result.success()
        LiveTrackingBlockerNotifier.notifyIfNeeded(
            applicationContext,
            prefs,
            LiveTrackingPermissionGate.requirements(applicationContext),
            false
        )
        // Both paths report success, so WorkManager never retries; the next check is the next
        // periodic run.
        return Result.success()
    }
}
