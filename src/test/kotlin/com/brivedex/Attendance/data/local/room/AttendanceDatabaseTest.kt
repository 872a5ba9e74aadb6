/*
 * Checks two DAO contracts on an in-memory Room database that each test instance builds and closes
 * afterwards. A month cached under one id is replaced when stored again and removed by user. A
 * queued punch can be claimed only once until it is requeued.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Room round trips through the hand-written database and DAO classes. */
@RunWith(RobolectricTestRunner::class)
class AttendanceDatabaseTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AttendanceDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun cachedMonthIsReplacedByIdAndClearedByEmployee() = runBlocking {
        val dao = db.attendanceDao()
        dao.insertCache(AttendanceCacheEntity("u1_2025_3", "u1", 2025, 3, "[]", 1L))
        val newer = AttendanceCacheEntity("u1_2025_3", "u1", 2025, 3, """[{"date":"2025-03-03"}]""", 2L)
        // Same id "u1_2025_3" with newer content and time, so the read must return exactly this
        // row.
        dao.insertCache(newer)

        assertEquals(newer, dao.getAttendanceCache("u1_2025_3").first())

        dao.clearCache("u1")
        assertNull(dao.getAttendanceCache("u1_2025_3").first())
    }

    @Test
    fun queuedPunchIsClaimedOnceUntilRequeued() = runBlocking {
        val dao = db.pendingPunchDao()
        val id = dao.insert(PendingPunchEntity(userId = "u1", companyId = "1", latitude = 0.0, longitude = 0.0, ip = "", address = "", clientPunchId = "p1"))

        assertEquals(STATUS_SYNCING, dao.claimNext("u1", System.currentTimeMillis())?.syncStatus)
        // The first claim marked the row SYNCING, so a second claim finds nothing to take.
        assertNull(dao.claimNext("u1", System.currentTimeMillis()))

        dao.retryFailed("u1")
        // After requeueing, the same row, with the same id, can be claimed again.
        assertEquals(id, dao.claimNext("u1", System.currentTimeMillis())?.id)
    }
}
