package com.brivedex.Attendance.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** The offline queue's sync and the live-tracking blocker checks, as unique WorkManager work. */
object WorkManagerScheduler {
    private const val SYNC_NOW = "pending-sync-now"
    private const val SYNC_PERIODIC = "pending-sync-periodic"
    private const val BLOCKER_CHECKS = "live-tracking-blocker-checks"

    // A sync waits for a connection, so a punch queued offline is sent when the network returns.
    private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /** A sync already waiting for the network is kept: it sends every punch queued by then. */
    fun scheduleImmediateSync(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            SYNC_NOW,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<PendingSyncWorker>().setConstraints(online).build()
        )
    }

    fun schedulePendingSync(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SYNC_PERIODIC,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PendingSyncWorker>(15, TimeUnit.MINUTES).setConstraints(online).build()
        )
    }

    /** Cancels the periodic sync only; a sync waiting for a punch queued offline still runs. */
    fun cancelPendingSync(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(SYNC_PERIODIC)
    }

    fun scheduleLiveTrackingBlockerChecks(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            BLOCKER_CHECKS,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<LiveTrackingBlockerWorker>(15, TimeUnit.MINUTES).build()
        )
    }

    fun cancelLiveTrackingBlockerChecks(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(BLOCKER_CHECKS)
    }
}
