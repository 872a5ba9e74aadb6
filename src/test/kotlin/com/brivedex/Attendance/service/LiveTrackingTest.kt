/*
 * Tests live location tracking against the StubServer. It covers the foreground service starting
 * and stopping around punches, the worker that warns when tracking is blocked, and the retry delay
 * of PendingLiveLocationSyncer. setUp resets the test WorkManager and clears the pending-location
 * table. It then starts a freshly seeded server, signs in as a user with tracking on, and turns
 * location on in the shadow LocationManager. Punches go through
 * AttendanceRepository.mobilePunchV2, so the server's attendance state drives what the tracking
 * code sees. Fixes are fed to Robolectric's LocationManager shadow, and results are read from the
 * server's store and the Room table.
 */
package com.brivedex.Attendance.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.local.room.PendingLiveLocationEntity
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.work.WorkManagerScheduler
import com.brivedex.Attendance.work.awaitUntil
import com.brivedex.Attendance.work.awaitWork
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class LiveTrackingTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val db = AttendanceDatabase.getDatabase(context)
    private lateinit var server: StubServer
    private lateinit var prefs: PreferenceManager

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // The app's own database from getDatabase is used rather than an in-memory one, so the
        // pending-location table is emptied before each test.
        runBlocking { db.pendingLiveLocationDao().clearAll() }
        server = TestBackend.start()
        // Chen has live tracking on.
        prefs = TestBackend.signIn(context, "chen@example.com", TestBackend.EMPLOYEE_PASSWORD)
        // With location services reported on, the blocker test meets only the missing permission.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    @After
    fun tearDown() {
        TestBackend.stop()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    private fun repository() = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}

    /**
     * Builds a new repository on each call and sends the ids that signIn stored, so it must run
     * after setUp has signed in.
     */
    private suspend fun punch(id: String) = repository().mobilePunchV2(
        MobilePunchRequest(UserId = prefs.userId!!, CompanyId = prefs.companyId!!, IP = "127.0.0.1", ClientPunchId = id, ConfirmDuplicatePunch = true)
    )

    @Test
    fun trackingStartsOnPunchInSendsRecordedPointsAndStopsOnPunchOut() = runBlocking {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        punch("in-1")
        // The cast assumes the policy call succeeded; a failure throws ClassCastException here
        // rather than giving an assertion message.
        val policy = (repository().getLiveTrackingPolicy() as NetworkResult.Success).data
        assertTrue(policy.shouldTrackLocation && LiveTrackingPermissionGate.requirements(context).canStart(false))

        LiveTrackingService.start(context)
        // start only records the intent in the shadow; the service is built from
        // nextStartedService and created by hand, which runs its onCreate.
        val service = Robolectric.buildService(LiveTrackingService::class.java, shadowOf(context).nextStartedService).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        // Each fix is stamped with the current wall-clock and elapsed-realtime time and an 8 m
        // accuracy; fixes differ only in latitude, which is what the server check matches on.
        fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = 90.41; accuracy = 8f
            time = Instant.now().toEpochMilli(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        locations.simulateLocation(fix(23.78))
        // Employee 102 is the signed-in user, and the upload happens in the background, so the
        // test waits for the point to reach the store.
        awaitUntil { server.store.points.values.any { it.employeeId == 102L && it.latitude == 23.78 } }

        // Punched out, the server refuses further points and the service stops itself.
        punch("out-1")
        // Advances the main looper's clock by six minutes before the next fix, so tasks the
        // service posted with delays in that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        locations.simulateLocation(fix(23.79))
        awaitUntil { shadowOf(service).isStoppedBySelf }
        // The point that was refused must not stay queued in the pending table.
        assertTrue(runBlocking { db.pendingLiveLocationDao().getReady(Long.MAX_VALUE, 10).isEmpty() })
    }

    @Test
    fun missingLocationPermissionRaisesTheBlockerNotification() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Sets the tracking flags directly instead of punching, so the check runs with tracking
        // wanted while fine location permission is never granted.
        prefs.liveTrackingEnabled = true
        prefs.liveTrackingClockedIn = true
        prefs.liveTrackingShouldTrackLocation = true

        WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(context)
        awaitWork(context)

        // single() also asserts that exactly one notification was posted.
        val notice = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Turn on: Location permission", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun batchTheServerCouldNotTakeWaitsTwoMinutesBeforeItIsSentAgain() = runBlocking {
        punch("in-1")
        val dao = db.pendingLiveLocationDao()
        // Queues two rows by hand: for i of 1 and 2 the latitudes are 23.71 and 23.72, each with
        // its own capture time.
        for (i in 1..2) dao.insert(PendingLiveLocationEntity(activeAttendanceId = null, latitude = 23.7 + i / 100.0, longitude = 90.4, accuracyMeters = 10.0, address = null, capturedAtUtc = "2025-03-10T08:0$i:00Z"))
        // With the server stopped, the upload fails and the syncer must answer RetryLater.
        TestBackend.stop()

        assertTrue(PendingLiveLocationSyncer.sync(repository(), dao) is PendingLiveLocationSyncer.SyncResult.RetryLater)
        val waiting = dao.getReady(Long.MAX_VALUE, 10)
        // Each row's retryCount rose to 1, and its next attempt is set exactly 120000 ms after the
        // failed one.
        assertEquals(listOf(1, 1), waiting.map { it.retryCount })
        assertTrue(waiting.all { it.nextAttemptAt - it.lastAttemptAt!! == 2 * 60_000L })

        // The new server is freshly seeded, so the test signs in and punches in again before
        // retrying.
        server = TestBackend.start()
        prefs = TestBackend.signIn(context, "chen@example.com", TestBackend.EMPLOYEE_PASSWORD)
        punch("in-2")
        // Back online, the batch still waits out its two minutes.
        assertEquals(PendingLiveLocationSyncer.SyncResult.Idle, PendingLiveLocationSyncer.sync(repository(), dao))
        // Idle, together with an empty points map, shows that the syncer sent nothing while
        // nextAttemptAt was still in the future.
        assertTrue(server.store.points.isEmpty())
    }
}
