/*
 * UI tests for the admin dashboard and branch-status screens, run with Compose against a
 * StubServer that each test starts fresh. open builds a bare ComponentActivity, signs in as admin,
 * and sets the screen under test as its content. branch adds an AttendanceRepository over an
 * in-memory Room database for AdminBranchStatusScreen. punch writes a punch straight into the
 * server's store and recomputes that employee's day, so screens see it on their next load. Tests
 * wait for text to appear, then read the store to confirm what the UI sent. The h1800dp qualifier
 * gives the activity a tall screen.
 */
package com.brivedex.Attendance.ui.admin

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
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.Punch
import stubs.server.StubServer
import stubs.server.refreshDay

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1800dp")
class AdminDashboardTest {
    /**
     * An empty rule starts no activity; open supplies each test's content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    @Before fun setUp() { server = TestBackend.start() }
    @After fun tearDown() = TestBackend.stop()

    /**
     * The activity is built first because signIn needs a Context, and the activity serves as one.
     */
    private fun open(screen: @Composable (PreferenceManager, AdminRepository, ComponentActivity) -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val prefs = TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        activity.setContent { AttendanceTheme(isDark = false) { screen(prefs, AdminRepository(RetrofitClient.apiService), activity) } }
    }
    private fun branch(activity: ComponentActivity, prefs: PreferenceManager, repo: AdminRepository): @Composable () -> Unit {
        // Each call builds a new empty database; allowMainThreadQueries lets DAO calls run on the
        // test's main thread.
        val db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).allowMainThreadQueries().build()
        val attendance = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
        // Branch 1 with the name Head Office matches the seeded branch the tests assert on; the
        // final callback is left empty.
        return { AdminBranchStatusScreen(1, "Head Office", prefs, repo, attendance) {} }
    }
    /**
     * Substring match, so a message inside a longer text still counts; waitUntil fails after 10
     * seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Matches a text field by its label text, so plain text elsewhere on screen with the same
     * words is not picked.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun punch(employeeId: Long, date: LocalDate, time: LocalTime, type: String = "IN") = with(server.store) {
        // nextId gives a fresh punch id; refreshDay must follow so the employee's derived day
        // includes the new punch.
        Punch(nextId("punch"), employeeId, date, date.atTime(time), type).also { punches[it.id] = it }
        refreshDay(employees.getValue(employeeId), date)
    }

    @Test fun branchStatusReadsPascalCaseKeys() {
        // Decodes PascalCase keys with the app's own Json, for example BranchIdF into branchIdF.
        val row = RetrofitClient.json.decodeFromString(BranchWiseCurrentStatus.serializer(),
            """{"BranchIdF":1,"BranchName":"Head Office","CompanyIdF":1,"TotalEmp":3,"Present":2,"LateEntry":1,"Absent":1}""")
        assertEquals(listOf(1, 3, 2), listOf(row.branchIdF, row.totalEmp, row.present))
    }

    @Test fun dashboardCountsBranchesForTheChosenDay() {
        val today = LocalDate.now()
        // Today's and yesterday's punches are cleared so the counts depend only on the two punches
        // added here.
        server.store.punches.values.removeIf { it.date == today || it.date == today.minusDays(1) }
        punch(CHEN, today, LocalTime.of(8, 55))
        punch(BINA, today, LocalTime.of(8, 58))
        open { prefs, repo, _ -> AdminDashboardScreen(prefs, repo, { _, _ -> }, {}, {}) }
        // Both texts must belong to one node, so "2 Present" is tied to the Head Office row.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Head Office") and hasText("2 Present")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Previous day").performClick()
        // Calendar and SimpleDateFormat with Locale.US rebuild the date header text the screen
        // shows for yesterday.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        waitFor(SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(yesterday.time))
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Head Office") and hasText("0 Present")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun payrollSetupAlertFixesTheListedEmployees() {
        open { prefs, repo, _ -> AdminDashboardScreen(prefs, repo, { _, _ -> }, {}, {}) }
        // The seeded data has one employee on the wrong payroll formula; after the switch, EVA's
        // flexiblePayroll is true on the server.
        waitFor("1 employee(s) paid on the wrong formula")
        compose.onNodeWithText("Switch all to roster-based salary").performClick()
        waitFor("All listed employees now use roster-based salary.")
        assertTrue(server.store.employees.getValue(EVA).flexiblePayroll)
    }

    @Test fun branchStatusShowsEachEmployeesStatusAndPunches() {
        val today = LocalDate.now()
        // Only today's punches are cleared, so CHEN's IN and OUT are the only ones shown for
        // today.
        server.store.punches.values.removeIf { it.date == today }
        punch(CHEN, today, LocalTime.of(8, 55))
        punch(CHEN, today, LocalTime.of(17, 5), "OUT")
        open { prefs, repo, activity -> branch(activity, prefs, repo)() }
        waitFor("IN 08:55 AM")
        compose.onNodeWithText("OUT 05:05 PM").assertExists()
        compose.onNodeWithText("Present").assertExists()
        compose.onNodeWithText("Bina Das").assertExists()
        // The lowercase query still matches, and the other staff drop out of the list.
        field("Search staff...").performTextInput("bina")
        compose.waitUntil { compose.onAllNodesWithText("Chen Li").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun officeNetworkAndRoutersAreEditedAndARouterDisabled() {
        open { prefs, repo, activity -> branch(activity, prefs, repo)() }
        compose.onNodeWithContentDescription("Branch Settings").performClick()
        waitFor("HQ 2nd floor")
        field("Office IP").performTextReplacement("198.51.100.7")
        compose.onNodeWithText("Save network").performClick()
        waitFor("Office network of Head Office saved.")
        // The saved value is checked in the server's store, not just in the message.
        assertEquals("198.51.100.7", server.store.branches.getValue(1).networkIp)

        // The button's content description is built from the router's name.
        compose.onNodeWithContentDescription("Disable HQ 2nd floor").performClick()
        waitFor("Router HQ 2nd floor disabled.")
        // After the message, the router's row also shows Disabled.
        waitFor("Disabled")
        assertFalse(server.store.routers.getValue(1).isActive)

        // New opens an empty router form; the asterisk is part of the label text that field
        // matches.
        compose.onNodeWithText("New").performClick()
        field("Router Name *").performTextInput("Reception")
        field("Network IP").performTextInput("198.51.100.9")
        compose.onNodeWithText("Save").performClick()
        waitFor("Router Reception added to Head Office.")
        assertEquals("198.51.100.9", server.store.routers.values.single { it.name == "Reception" }.networkIp)
    }

    /**
     * Ids of the seeded employees, the same values AdminPendingApprovalsTest uses.
     */
    private companion object {
        const val BINA = 101L
        const val CHEN = 102L
        const val EVA = 104L
    }
}
