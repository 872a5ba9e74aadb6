/*
 * Provides polling helpers that pump the Robolectric main looper until a condition holds, plus a
 * test that a punch recorded while the backend is down reaches it later. The repository is given a
 * callback into WorkManagerScheduler, so an unsent punch stays in the pending table and one sync
 * job is enqueued. The test then restarts the backend, signs in again, and marks that job's
 * constraints met through the WorkManager test driver. Afterwards it waits until the pending table
 * is empty and the server holds the punch.
 */
package com.brivedex.Attendance.work

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, while workers, services and the server run on their threads. */
internal fun awaitUntil(done: () -> Boolean) {
    // 300 rounds with 50 ms of sleep allow about 15 seconds before the test fails.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    fail("Timed out waiting")
}

/** Waits until no work runs and no one-off work waits to run. */
internal fun awaitWork(context: Context) = awaitUntil {
    // Periodic work stays ENQUEUED between runs, so enqueued work counts as still waiting only
    // when it has no periodicity info, meaning it is one-off.
    WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED)).get()
        .none { it.state == WorkInfo.State.RUNNING || it.periodicityInfo == null }
}

@RunWith(RobolectricTestRunner::class)
class OfflinePunchSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        TestBackend.stop()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    @Test
    fun punchMadeOfflineIsSentWhenTheNetworkReturns() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        TestBackend.start()
        val prefs = TestBackend.signIn(context)
        // Starts from an empty pending table, so the final isEmpty check depends only on this
        // punch.
        val db = AttendanceDatabase.getDatabase(context).apply { pendingPunchDao().clearAll() }
        val repository = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {
            WorkManagerScheduler.scheduleImmediateSync(context)
        }
        // With the backend stopped, the punch cannot be sent, so it stays pending and the
        // repository's callback schedules the sync.
        TestBackend.stop()
        repository.mobilePunchV2(
            MobilePunchRequest(UserId = prefs.userId!!, CompanyId = prefs.companyId!!, IP = "127.0.0.1", ClientPunchId = "offline-1", CapturedAtUtc = Instant.now().toString())
        )
        // single() fails unless exactly one job is enqueued, which should be the sync just
        // scheduled.
        val sync = WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().single()

        val server = TestBackend.start()
        TestBackend.signIn(context)
        // The test driver runs the job only once its constraints are declared met, which plays the
        // part of the network coming back.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(sync.id)

        // The pending row disappears only after the worker has sent it, and the next line confirms
        // the server stored the same ClientPunchId.
        awaitUntil { runBlocking { db.pendingPunchDao().getAll(prefs.userId!!).isEmpty() } }
        assertTrue(server.store.punches.values.any { it.clientPunchId == "offline-1" })
    }
}
