/*
 * Tests the manager's team attendance screens against the test backend under a UTC default time
 * zone. Punches and location fixes are seeded directly in the server's store. punchIn adds an IN
 * punch and refreshes that employee's day, and fix adds one of Chen's location points at a given
 * time and distance north. The tests cover today's live status and the branch history path. They
 * also check that a late month load does not replace the list after going back, and that the route
 * view counts distance and stops and merges later polls, including a poll split into pages.
 */
package com.brivedex.Attendance.ui.team

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.admin.AdminBranchStatusScreen
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.LocationPoint
import stubs.server.Punch
import stubs.server.StubServer
import stubs.server.refreshDay

/** Team attendance as a manager uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1800dp")
class TeamAttendanceScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Saved at construction, so tearDown can restore it after setUp switches to UTC.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var server: StubServer
    private lateinit var activity: ComponentActivity
    private lateinit var prefs: PreferenceManager
    private lateinit var repo: AttendanceRepository

    @Before fun setUp() {
        // In UTC, today's India-time route window is never shorter than the fixes put in it below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server = TestBackend.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        prefs = TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        val db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).allowMainThreadQueries().build()
        repo = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
    }

    @After fun tearDown() {
        TestBackend.stop()
        // Restores the zone saved in zone, so later tests run in the machine's own time zone.
        TimeZone.setDefault(zone)
    }

    private fun show(screen: @Composable () -> Unit) = activity.setContent { AttendanceTheme(isDark = false) { screen() } }
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * The punch is stored before refreshDay runs for that employee and date, so that call sees it.
     */
    private fun punchIn(employeeId: Long, time: LocalTime) = with(server.store) {
        val today = LocalDate.now()
        Punch(nextId("punch"), employeeId, today, today.atTime(time), "IN").also { punches[it.id] = it }
        refreshDay(employees.getValue(employeeId), today)
    }
    /** One fix of Chen's, [step] × 300 m north of the office. */
    private fun fix(at: Instant, step: Int) = with(server.store) {
        val id = nextId("point")
        // 0.0027 degrees of latitude is about 300 m, so step 5 lies about 1.5 km north of step 0.
        points[id] = LocationPoint(id, CHEN, 23.7808 + step * 0.0027, 90.4152, 10.0, null, at, at)
    }

    @Test fun branchEmployeesShowTodaysLiveStatus() {
        punchIn(CHEN, LocalTime.of(8, 55))
        fix(Instant.now(), 0)
        show { TeamAttendanceScreen(prefs, repo) {} }
        waitFor("Chen Li")
        compose.onNodeWithText("Live now").assertExists()
        // Exactly two rows must read Tracking off, so this count changes if the seeded staff or
        // the live-status rule changes.
        assertEquals(2, compose.onAllNodesWithText("Tracking off").fetchSemanticsNodes().size)
    }

    @Test fun branchHistoryOpensTheEmployeesMonth() {
        punchIn(BINA, LocalTime.of(8, 58))
        show { AdminBranchStatusScreen(1, "Head Office", prefs, AdminRepository(RetrofitClient.apiService), repo) {} }
        // The list shows Bina's 08:58 punch as "IN 08:58".
        waitFor("IN 08:58")
        compose.onNode(hasSetTextAction() and hasText("Search staff...")).performTextInput("bina")
        // Filtering must leave a single row before History is clicked, since onNodeWithText fails
        // when several nodes match.
        compose.waitUntil { compose.onAllNodesWithText("Chen Li").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("History").performClick()
        // The month view is open once a worked duration is shown.
        waitFor("Worked ")
        compose.onNodeWithText("Bina Das").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Head Office")
    }

    @Test fun goingBackDropsTheAttendanceStillLoading() {
        val vm = TeamAttendanceViewModel(prefs, repo)
        vm.loadEmployees()
        // Runs the composition's idle work between checks until the list state arrives.
        compose.waitUntil(10_000) { compose.waitForIdle(); vm.uiState.value is TeamAttendanceUiState.EmployeeList }
        val chen = (vm.uiState.value as TeamAttendanceUiState.EmployeeList).employees.first { it.name == "Chen Li" }
        vm.selectEmployee(chen)
        // Going back at once leaves Chen's month still loading.
        vm.backToList()
        // Lets Chen's month arrive and the main thread run what it sends.
        repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        // The late month result must not replace the list state.
        assertTrue(vm.uiState.value is TeamAttendanceUiState.EmployeeList)
    }

    @Test fun dayRouteShowsTheServersSummaryTimelineAndPolledPoints() {
        // base is 40 minutes before the end of today's route window, so fixes up to minute 25 fall
        // inside it.
        val base = Instant.parse(liveRouteUtcWindow(LocalDate.now()).second).minus(Duration.ofMinutes(40))
        // Six fixes over five minutes at one place make a stop; four fixes a minute apart, a move.
        fun stop(minute: Long, step: Int) = repeat(6) { fix(base.plusSeconds((minute + it) * 60), step) }
        fun move(minute: Long, step: Int) = repeat(4) { fix(base.plusSeconds((minute + it) * 60), step + it) }
        // Minutes 0–5 at step 0, minutes 6–9 at steps 1–4 and minutes 10–15 at step 5 give 5
        // steps, about 1.5 km, with two stops.
        stop(0, 0); move(6, 1); stop(10, 5)
        show { TeamAttendanceScreen(prefs, repo) {} }
        waitFor("Chen Li")
        compose.onNodeWithText("Chen Li").performClick()
        compose.onNodeWithText("Map").performClick()
        waitFor("1.5 km")
        waitFor("2 stops")
        compose.onNodeWithText("Moved 1.2 km", substring = true).assertExists()
        // The route screen shows this text where the map would be, and the test asserts it.
        compose.onNodeWithText("Native map engine is unavailable on this device.").assertExists()

        // Adds steps 6–9 at minutes 16–19 and a stop at step 10 from minute 20, giving 10 steps,
        // about 3.0 km, and a third stop.
        move(16, 6); stop(20, 10)
        // Moves the main looper 61 s ahead, so the screen's next poll comes due and fetches the
        // fixes added after the first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor("3 stops")
        compose.onNodeWithText("3.0 km").assertExists()
    }

    @Test fun polledLastPageIsAddedToTheEarlierPages() {
        val base = Instant.parse(liveRouteUtcWindow(LocalDate.now()).second).minus(Duration.ofMinutes(40))
        // 501 fixes at the office: the server sends 500 with a cursor, the rest on the next poll.
        repeat(501) { fix(base.plusSeconds(it.toLong()), 0) }
        show { TeamAttendanceScreen(prefs, repo) {} }
        waitFor("Chen Li")
        compose.onNodeWithText("Chen Li").performClick()
        compose.onNodeWithText("Map").performClick()
        waitFor("1 stop")

        // Six fixes at step 5 from minute 10 make a second stop. Seeing 2 stops shows that the
        // first page's stop was kept when the polled page arrived.
        repeat(6) { fix(base.plusSeconds((10L + it) * 60), 5) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor("2 stops")
    }

    /**
     * Employee ids as the store seeds them: 101 is Bina Das and 102 is Chen Li, as the screens
     * name them.
     */
    private companion object {
        const val BINA = 101L
        const val CHEN = 102L
    }
}
