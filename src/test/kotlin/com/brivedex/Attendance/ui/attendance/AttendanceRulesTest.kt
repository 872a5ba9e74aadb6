/*
 * Checks three attendance rules under Robolectric. The first is how OfficeNetworkCache picks an
 * office network from a list that has been encoded and decoded. The second is that retrying a
 * punch that could not be confirmed adds no second server record once the queued copy has synced.
 * The third is when LiveSelfieChallengeTracker counts a head-turn or blink challenge as passed.
 * The retry test drives an AttendanceViewModel over a real AttendanceRepository, an in-memory Room
 * database and TestBackend, so its order of start, sign in, stop, punch, restart and sync carries
 * the meaning. The tracker tests feed hand-built ML Kit Face lists to analyze one frame at a time.
 */
package com.brivedex.Attendance.ui.attendance

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.data.local.OfficeNetworkCache
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.OfficeNetworkDto
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.google.mlkit.vision.face.Face
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the attendance jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AttendanceRulesTest {
    /**
     * The application context that Robolectric provides, used for sign-in and the Room builder.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun officeNetworkMatchesByItsValidationMode() {
        val byIp = OfficeNetworkDto(networkIp = "203.0.113.", validationMode = "IP_ONLY")
        val byWifi = OfficeNetworkDto(wifiSsid = "HQ", wifiBssid = "aa:bb:cc:00:00:01", validationMode = "WIFI_ONLY")
        val byBoth = OfficeNetworkDto(networkIp = "198.51.100.20", wifiSsid = "North", wifiBssid = "AA:BB:CC:00:00:02", validationMode = "IP_AND_WIFI")
        // The list goes through encode and then decode, so matching runs on what the cache would
        // store. The inactive copy comes first and differs only in isActive and id, so the next
        // assertion holds only if that copy is passed over.
        val networks = OfficeNetworkCache.decode(OfficeNetworkCache.encode(listOf(byIp.copy(isActive = false, id = 9), byIp, byWifi, byBoth)))
        // An IP_ONLY entry matches an address that begins with its stored value, with no Wi-Fi
        // given.
        assertEquals(byIp, OfficeNetworkCache.matches(networks, "203.0.113.9", null, null))
        // The address does not match here, so only Wi-Fi decides. The SSID matches despite other
        // case and surrounding spaces, and the BSSID matches despite other case.
        assertEquals(byWifi, OfficeNetworkCache.matches(networks, "10.0.0.1", " hq ", "AA:BB:CC:00:00:01"))
        // IP_AND_WIFI needs both: the right address without Wi-Fi gives null.
        assertNull(OfficeNetworkCache.matches(networks, "198.51.100.20", null, null))
        assertEquals(byBoth, OfficeNetworkCache.matches(networks, "198.51.100.20", "north", "aa:bb:cc:00:00:02"))
        // Text that cannot be decoded yields networks that match nothing, and no exception reaches
        // the test.
        assertNull(OfficeNetworkCache.matches(OfficeNetworkCache.decode("not json"), "203.0.113.9", null, null))
    }

    @Test fun retryOfAnUnconfirmedPunchIsTheSamePunch() {
        TestBackend.start()
        val prefs = TestBackend.signIn(context)
        // An in-memory database keeps queued punches from outliving the test; it is closed in
        // finally.
        val db = Room.inMemoryDatabaseBuilder(context, AttendanceDatabase::class.java).build()
        val repository = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
        val vm = AttendanceViewModel(prefs, repository)
        try {
            // With the backend down, the punch request fails and the view model reports the retry
            // message asserted below.
            TestBackend.stop()
            vm.punchAttendance(null, null, "127.0.0.1")
            // punchAttendance finishes on the main looper, so the result is polled instead of read
            // at once.
            await { vm.punchResult.value != null }
            assertEquals("Punch could not be confirmed. Check your internet and tap Retry.", vm.punchResult.value!!.message)

            // The queued copy reaches the server first; the user's retry must not punch again.
            val server = TestBackend.start()
            TestBackend.signIn(context)
            // syncPendingPunches reports 1, the single punch queued by the failed attempt.
            assertEquals(1, runBlocking { repository.syncPendingPunches(prefs.userId!!) })
            // Clearing the old result lets the next await wait for the retry's own result.
            vm.clearPunchResult()
            vm.punchAttendance(null, null, "127.0.0.1")
            await { vm.punchResult.value != null }
            // The retry is answered as already recorded, and exactly one punch for employee 101
            // today is on the server.
            assertTrue(vm.punchResult.value!!.message, vm.punchResult.value!!.message.startsWith("Punch IN was already recorded"))
            assertEquals(1, server.store.punches.values.count { it.employeeId == 101L && it.date == LocalDate.now() })
        } finally {
            db.close()
            TestBackend.stop()
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each round so posted coroutine work
     * runs, with a 20 ms pause between checks.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * One face whose square box is size pixels wide, with the given yaw and eye-open values. The
     * defaults give a straight face with open eyes.
     */
    private fun face(yaw: Float = 0f, left: Float? = 0.9f, right: Float? = 0.9f, size: Int = 200) =
        listOf(Face(Rect(0, 0, size, size), yaw, null, left, right))

    /**
     * Four turned frames fail while the face has not yet been straight. Later, after straight
     * frames, three turned frames and one straight frame, the first turned frame still fails and
     * the second passes.
     */
    @Test fun headTurnCountsOnlyAfterTheFaceWasCentred() {
        val tracker = LiveSelfieChallengeTracker(SelfieChallengeType.TURN_HEAD_LEFT)
        val turned = face(yaw = 25f)
        repeat(4) { assertFalse(tracker.analyze(turned, 480, 640).passed) }
        repeat(3) { tracker.analyze(face(), 480, 640) }
        repeat(3) { tracker.analyze(turned, 480, 640) }
        tracker.analyze(face(), 480, 640) // one straight frame slows the turn down
        // Every analyze call here uses the same 480 by 640 frame size.
        assertFalse(tracker.analyze(turned, 480, 640).passed)
        assertTrue(tracker.analyze(turned, 480, 640).passed)
    }

    /**
     * A blink is open frames, then closed-eye frames, then open frames again. A frame with two
     * faces sends the tracker back to waiting for open eyes.
     */
    @Test fun blinkNeedsOpenClosedOpenAndRestartsOnASecondFace() {
        val tracker = LiveSelfieChallengeTracker(SelfieChallengeType.BLINK)
        fun blink(): Boolean {
            repeat(3) { tracker.analyze(face(), 480, 640) }
            repeat(2) { tracker.analyze(face(left = 0.1f, right = 0.2f), 480, 640) }
            repeat(2) { tracker.analyze(face(), 480, 640) }
            return tracker.analyze(face(), 480, 640).passed
        }
        // A 60-pixel face in this frame is reported as an error, and the same tracker then goes on
        // to pass a blink.
        assertTrue(tracker.analyze(face(size = 60), 480, 640).isError) // too far away
        assertTrue(blink())
        // A fresh tracker reaches the closed-eye phase, and then sees a two-face frame.
        val restarted = LiveSelfieChallengeTracker(SelfieChallengeType.BLINK)
        repeat(3) { restarted.analyze(face(), 480, 640) }
        restarted.analyze(face(left = 0.1f, right = 0.2f), 480, 640)
        assertTrue(restarted.analyze(face() + face(), 480, 640).isError) // back to waiting for open eyes
        // Closed and then open frames after the reset still fail, because the open phase before
        // the blink has to be seen again.
        restarted.analyze(face(left = 0.1f, right = 0.2f), 480, 640)
        repeat(2) { restarted.analyze(face(), 480, 640) }
        assertFalse(restarted.analyze(face(), 480, 640).passed)
    }
}
