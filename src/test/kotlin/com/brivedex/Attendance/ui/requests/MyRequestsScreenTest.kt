package com.brivedex.Attendance.ui.requests

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.room.Room
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyRequestsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = TestBackend.stop()

    @Test fun employeeSeesTheirRequestWithItsStatus() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val prefs = TestBackend.signIn(activity, "dev@example.com")
        // In memory and allowed on the main thread, so it needs no file and Robolectric can query
        // it inline.
        val db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).allowMainThreadQueries().build()
        // The trailing lambda is passed as an empty callback.
        val repository = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
        activity.setContent { AttendanceTheme(isDark = false) { MyRequestsScreen(prefs, repository) } }
        // Waits up to 10 s for the note, which appears only after the requests have loaded.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Note: Class at a client site").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("OUTSIDE").assertExists()
        compose.onNodeWithText("PENDING").assertExists()
    }
}
