/*
 * Exercises AttendanceRepository with the real API client, an in-memory Room database and a sync
 * callback that counts its calls, against a backend started for each test. One test punches online
 * and finds the punch in the month fetched from the network and then read from Room. The other
 * stops the backend, so the punch goes to the offline queue. It then restarts the backend and
 * drains the queue with syncPendingPunches.
 */
package com.brivedex.Attendance.data.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.testing.TestBackend
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** Punches through AttendanceRepository, online and with the server unreachable. */
@RunWith(RobolectricTestRunner::class)
class AttendanceRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private lateinit var db: AttendanceDatabase
    private lateinit var repository: AttendanceRepository
    private var syncRequests = 0

    @Before
    fun setUp() {
        server = TestBackend.start()
        db = Room.inMemoryDatabaseBuilder(context, AttendanceDatabase::class.java).build()
        repository = AttendanceRepository(
            RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao(),
        ) { syncRequests++ }
    }

    @After
    fun tearDown() {
        db.close()
        TestBackend.stop()
    }

    /** An office punch as the attendance screen sends it from the office network. */
    private fun officePunch(prefs: PreferenceManager, clientPunchId: String) = MobilePunchRequest(
        UserId = prefs.userId!!,
        CompanyId = prefs.companyId!!,
        IP = "127.0.0.1",
        ClientPunchId = clientPunchId,
        CapturedAtUtc = Instant.now().toString(),
    )

    @Test
    fun punchLandsOnTheServerAndComesBackInTheMonthFromRoom() = runBlocking {
        val prefs = TestBackend.signIn(context)
        val clientPunchId = UUID.randomUUID().toString()

        val punch = (repository.mobilePunchV2(officePunch(prefs, clientPunchId)) as NetworkResult.Success).data

        assertTrue(punch.confirmed)
        assertTrue(server.store.punches.values.any { it.clientPunchId == clientPunchId })
        val today = LocalDate.now()
        // The fetch must succeed before the Room flow below can hold the month with this punch.
        val fetched = repository.fetchAttendanceFromNetwork(prefs.userId!!, today.year, today.monthValue, prefs.employeeId, prefs.authToken!!)
        assertTrue("$fetched", fetched.isSuccess)
        val month = repository.getAttendanceFlow(prefs.userId!!, today.year, today.monthValue).first()!!
        // Records of every day in the month are flattened, so the punch is found whatever day it
        // landed on.
        assertTrue(month.flatMap { it.records.orEmpty() }.any { it.id == punch.attendanceId })
    }

    @Test
    fun punchWhileTheServerIsUnreachableWaitsInTheQueueUntilSynced() = runBlocking {
        val userId = TestBackend.signIn(context).userId!!
        val clientPunchId = UUID.randomUUID().toString()
        // With the server stopped, the punch gets no response at all.
        TestBackend.stop()

        val result = repository.mobilePunchV2(officePunch(PreferenceManager(context), clientPunchId))

        // A null code marks "no response", the case that sends a punch to the queue.
        assertNull((result as NetworkResult.Error).code)
        assertEquals(listOf(clientPunchId), db.pendingPunchDao().getAll(userId).map { it.clientPunchId })
        // Queuing the punch asked for a sync exactly once.
        assertEquals(1, syncRequests)

        val restarted = TestBackend.start()
        // Signing in again gives a session on the restarted server, and the check below reads that
        // server's store.
        TestBackend.signIn(context)
        // One queued punch was sent, and the queue is then empty.
        assertEquals(1, repository.syncPendingPunches(userId))
        assertTrue(db.pendingPunchDao().getAll(userId).isEmpty())
        assertTrue(restarted.store.punches.values.any { it.clientPunchId == clientPunchId })
    }
}
