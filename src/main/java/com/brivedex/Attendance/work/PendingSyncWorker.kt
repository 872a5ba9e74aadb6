package com.brivedex.Attendance.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository

/**
 * Sends the signed-in user's queued punches, then their late reasons waiting for upload. While a
 * punch still waits because the server could not be reached, the run ends as a retry.
 */
class PendingSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val prefs = PreferenceManager(applicationContext)
        val userId = prefs.userId
        if (prefs.authToken.isNullOrBlank() || userId == null) return Result.success()

        RetrofitClient.init(prefs)
        val database = AttendanceDatabase.getDatabase(applicationContext)
        // This run is the sync, so the repository's request for one is not needed here.
        val repository = AttendanceRepository(
            RetrofitClient.apiService,
            database.attendanceDao(),
            database.pendingPunchDao(),
            database.pendingLateReasonDao()
        ) {}
        repository.syncPendingPunches(userId)
        database.pendingLateReasonDao().getPendingSync(userId).forEach { pending ->
            repository.submitLateReason(pending, pending.note.orEmpty())
        }
        val waiting = database.pendingPunchDao().getAll(userId).any { it.syncStatus == "PENDING" }
        return if (waiting) Result.retry() else Result.success()
    }
}
