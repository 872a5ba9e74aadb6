/*
 * Exercises the admin work-setup screens under Robolectric against the stub backend: schedules,
 * roster work weeks, manual punches, branches, holidays and branch alarms. setUp starts the
 * server, builds one activity, signs in as admin and creates an AdminRepository and an
 * EmployeeViewModel over the shared API service. Each test then shows one screen on that activity
 * through show(). Tests seed state through the repository (punch) or by editing server.store, act
 * through text, content descriptions and dialog-scoped matchers, and assert against the store. One
 * test calls the work-period draft helpers directly, with no UI.
 */
package com.brivedex.Attendance.ui.admin

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayPunch
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayPunchInput
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayResponse
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchRequest
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
// Tall enough for every list; a width qualifier would stall dialogs that hold a text field.
@Config(qualifiers = "h1400dp")
class WorkSetupScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var repo: AdminRepository
    private lateinit var vm: EmployeeViewModel
    private lateinit var activity: ComponentActivity
    /**
     * Fixed when the test instance is created; punch dates, roster start dates and expected
     * messages all use it.
     */
    private val today = LocalDate.now()

    /**
     * The activity and repositories are built once per test, before any screen is shown; the prefs
     * returned by signIn are not kept.
     */
    @Before fun setUp() {
        server = TestBackend.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        repo = AdminRepository(RetrofitClient.apiService)
        vm = EmployeeViewModel(EmployeeRepository(RetrofitClient.apiService))
    }

    @After fun tearDown() = TestBackend.stop()

    /**
     * Replaces the activity's whole content, so openWorkWeek and openBinasDay each start a fresh
     * screen.
     */
    private fun show(content: @Composable () -> Unit) = activity.setContent { AttendanceTheme(false) { content() } }
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A substring match: it waits until no text anywhere contains the given words.
     */
    private fun waitGone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    /**
     * Neither waits nor tolerates duplicates: the text must already be shown exactly once.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Creates a punch for employee 101 today through the API, bypassing the UI. It seeds a day
     * before a screen opens, or changes the day while a screen has it loaded.
     */
    private fun punch(time: String, type: String) = runBlocking {
        repo.createManualAttendancePunch(AdminManualAttendancePunchRequest(101, today.toString(), time, type))
    }
    /**
     * LocalTime.toString drops zero seconds, so a punch at 08:00:00 reads "IN 08:00".
     */
    private fun binaPunches() = server.store.punchesOn(101, today).map { "${it.entryType} ${it.effective.toLocalTime()}" }

    /**
     * Edit[0] must be Day Shift, since its tiffin is asserted. Saving prompts an impact review
     * before the update goes through. The new Split Shift is deleted through the last Delete icon.
     */
    @Test fun createsEditsWithImpactReviewAndDeletesSchedules() {
        show { AdminScheduleManagementScreen(repo, false) {} }
        waitFor("Day Shift")
        click("Add Work Schedule")
        field("Work schedule name").performTextReplacement("Split Shift")
        click("Create Work Schedule")
        waitFor("Schedule Split Shift created.")
        compose.onAllNodesWithText("Edit")[0].performClick()
        click("30 min")
        click("Save Changes")
        waitFor("Review employee impact")
        click("Update Work Hours")
        waitFor("Schedule Day Shift saved.")
        assertEquals(30, server.store.schedules.values.single { it.name == "Day Shift" }.tiffinMinutes)
        // Counts the Delete icons and clicks the last one.
        compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().size.let { compose.onAllNodesWithContentDescription("Delete")[it - 1].performClick() }
        clickInDialog("Delete")
        waitFor("Schedule Split Shift deleted.")
        assertFalse(server.store.schedules.values.any { it.name == "Split Shift" })
    }

    /**
     * The third schedule is Night Shift. 7h 30m plus a 90-minute break shows 6h 30m, so its span
     * is 8 hours with a 30-minute break. Discarding then leaves Day Shift's editor with no
     * next-day text.
     */
    @Test fun editorCountsOvernightMinutesIntoTheNextDay() {
        show { AdminScheduleManagementScreen(repo, false) {} }
        waitFor("Night Shift")
        compose.onAllNodesWithText("Edit")[2].performClick()
        waitFor("Working time 7h 30m, ending the next day")
        click("Custom")
        field("Break duration in minutes").performTextReplacement("90")
        waitFor("Working time 6h 30m, ending the next day")
        compose.onNodeWithContentDescription("Close").performClick()
        click("Discard")
        compose.onAllNodesWithText("Edit")[0].performClick()
        waitFor("Working time 7h 00m")
        waitGone("next day")
    }

    /**
     * The Continue click is retried until it succeeds and "Review work week" appears.
     */
    private fun openWorkWeek(name: String) {
        show { AdminRosterAssignmentScreen(vm, repo, false) {} }
        waitFor(name)
        click(name)
        waitFor("Selected: $name")
        compose.waitUntil(10_000) { runCatching { click("Continue to work days") }.isSuccess && compose.onAllNodesWithText("Review work week").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The confirmation text is matched by its prefix. The success message names today, which is
     * the roster's start date.
     */
    private fun reviewAndSave() {
        click("Review work week")
        compose.onNodeWithText("Confirm:", substring = true).performClick()
        click("Save work week")
        waitFor("Roster of Bina Das saved from $today until changed.")
    }

    /**
     * Clicking Saturday in the editor leaves duty on days 0 to 4 in the saved rule.
     */
    @Test fun setsAnEmployeesWorkWeekFromADate() {
        openWorkWeek("Bina Das")
        click("Saturday")
        reviewAndSave()
        val rule = server.store.rosterRules.values.single { it.employeeId == 101L }
        assertEquals(today, rule.effectiveFrom)
        assertEquals(listOf(0, 1, 2, 3, 4), rule.days.filterValues { it.isDuty }.keys.sorted())
    }

    /**
     * The saved week for employee 101 matches Chen's duty days, 1 to 5.
     */
    @Test fun copiesAnotherEmployeesWeek() {
        openWorkWeek("Bina Das")
        click("Copy employee")
        clickInDialog("Chen Li")
        waitFor("Copied Chen Li's work week.")
        reviewAndSave()
        assertEquals(listOf(1, 2, 3, 4, 5), server.store.rosterRules.values.single { it.employeeId == 101L }.days.filterValues { it.isDuty }.keys.sorted())
    }

    /**
     * The trailing space in "IN " keeps the match to a punch row.
     */
    @Test fun entersOneManualPunch() {
        show { AdminManualPunchScreen(vm, repo, false) {} }
        waitFor("Bina Das")
        click("Bina Das")
        click("One punch")
        waitFor("No punches on this day yet.")
        click("Save punch")
        waitFor("Attendance saved successfully.")
        waitFor("IN ")
        assertEquals(1, binaPunches().size)
    }

    /**
     * Waits for "Out 12:00", so callers must seed a 12:00 OUT punch first.
     */
    private fun openBinasDay() {
        show { AdminManualPunchScreen(vm, repo, false) {} }
        waitFor("Bina Das")
        click("Bina Das")
        waitFor("Out 12:00")
    }

    /**
     * The four punches form two periods. Removing the second one leaves only the morning pair in
     * the store.
     */
    @Test fun editsAWholeDaysWorkPeriods() {
        listOf("08:00" to "IN", "12:00" to "OUT", "13:00" to "IN", "17:00" to "OUT").forEach { (t, type) -> punch(t, type) }
        openBinasDay()
        compose.onAllNodesWithContentDescription("Remove work period")[1].performClick()
        field("Reason for changes").performTextReplacement("Left after lunch")
        click("Save day")
        waitFor("Attendance of Bina Das on $today saved.")
        assertEquals(listOf("IN 08:00", "OUT 12:00"), binaPunches())
    }

    /**
     * The third punch arrives after the screen loaded the day, so saving against the old version
     * is refused: the screen keeps its rows and the store keeps all three punches.
     */
    @Test fun refusesADaySavedAgainstAStaleVersion() {
        punch("08:00", "IN"); punch("12:00", "OUT")
        openBinasDay()
        punch("13:00", "IN")
        field("Reason for changes").performTextReplacement("Fix")
        click("Save day")
        waitFor("was changed meanwhile")
        compose.onNodeWithText("In 08:00").assertExists()
        assertEquals(listOf("IN 08:00", "OUT 12:00", "IN 13:00"), binaPunches())
    }

    @Test fun workPeriodsBecomeThePunchesOfTheDay() {
        val t = { h: Int -> LocalTime.of(h, 0) }
        // Punch ids run 1, 2, 3 in the order given.
        fun day(vararg punches: Pair<String, String>) = AdminManualAttendanceDayResponse(version = "v1",
            punches = punches.mapIndexed { i, (type, time) -> AdminManualAttendanceDayPunch(i + 1L, type, time) })
        val periods = mutableListOf<WorkPeriodDraft>()
        val version = mutableStateOf(""); val original = mutableStateOf(emptyList<AdminManualAttendanceDayPunch>())
        val reusable = mutableStateOf(emptyList<WorkPeriodDraft>())
        // IN/OUT pairs keep their ids; an OUT without an open IN is a period of its own.
        periods.applyTargetDay(version, original, reusable, day("IN" to "09:00:00", "OUT" to "13:00:00", "OUT" to "18:00:00"))
        // The first OUT closes the open IN into one period; the second OUT has no open IN and so
        // forms a period with only clockOut.
        assertEquals(listOf(WorkPeriodDraft(0, 1, t(9), 2, t(13)), WorkPeriodDraft(1, clockOutId = 3, clockOut = t(18))), periods)
        periods += WorkPeriodDraft(2, clockIn = t(20))
        periods += WorkPeriodDraft(3)
        // The period with only clockIn adds a new IN with a null id, the empty period adds
        // nothing, and the known punches keep ids 1 to 3.
        assertEquals(listOf(AdminManualAttendanceDayPunchInput(1, "IN", "09:00:00"), AdminManualAttendanceDayPunchInput(2, "OUT", "13:00:00"),
            AdminManualAttendanceDayPunchInput(3, "OUT", "18:00:00"), AdminManualAttendanceDayPunchInput(null, "IN", "20:00:00")), periods.periodsToPunchInputs())
        // An empty day starts from the last saved day's periods, as new punches.
        reusable.value = periods.asReusableTemplate()
        periods.applyTargetDay(version, original, reusable, day())
        // The punch types are reused but every id is null, so saving creates new punches.
        assertEquals(listOf("IN" to null, "OUT" to null, "OUT" to null, "IN" to null), periods.periodsToPunchInputs().map { it.entryType to it.attendanceId })
    }

    /**
     * Two seeded branches mean the created one is the third card, index 2, for both edit and
     * delete.
     */
    @Test fun createsEditsAndDeletesBranches() {
        show { AdminBranchHolidayManagementScreen(repo, false) {} }
        waitFor("North Branch")
        compose.onNodeWithContentDescription("Create").performClick()
        field("Branch name *").performTextReplacement("East Branch")
        clickInDialog("Save")
        waitFor("Branch East Branch created.")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Edit branch").fetchSemanticsNodes().size == 3 }
        compose.onAllNodesWithContentDescription("Edit branch")[2].performClick()
        field("Contact number (optional)").performTextReplacement("+10000000003")
        clickInDialog("Save")
        waitFor("Branch East Branch saved.")
        assertEquals("+10000000003", server.store.branches.values.single { it.name == "East Branch" }.mobileNo)
        compose.onAllNodesWithContentDescription("Delete branch")[2].performClick()
        clickInDialog("Delete")
        waitFor("Branch East Branch deleted.")
        assertFalse(server.store.branches.values.any { it.name == "East Branch" })
    }

    @Test fun createsEditsAndDeletesHolidays() {
        // Clears branch 2's holidays so the one created for North Branch is the only one with
        // branchId 2.
        server.store.holidays.values.removeIf { it.branchId == 2 }
        show { AdminBranchHolidayManagementScreen(repo, false) {} }
        click("Holidays")
        waitFor("New Year's Day")
        compose.onNodeWithContentDescription("Create").performClick()
        clickInDialog("North Branch")
        field("Holiday name or occasion *").performTextReplacement("Founders Day")
        clickInDialog("Save")
        waitFor("Holiday on $today added.")
        // Filtering to "Founders" hides New Year's Day, leaving one Edit holiday and one Delete
        // holiday icon to find.
        compose.onNode(hasSetTextAction()).performTextReplacement("Founders")
        waitGone("New Year's Day")
        compose.onNodeWithContentDescription("Edit holiday").performClick()
        field("Holiday name or occasion *").performTextReplacement("Founders' Day")
        clickInDialog("Save")
        waitFor("Holiday on $today saved.")
        assertEquals("Founders' Day", server.store.holidays.values.single { it.branchId == 2 }.details)
        compose.onNodeWithContentDescription("Delete holiday").performClick()
        clickInDialog("Delete")
        waitFor("Holiday on $today deleted.")
        assertFalse(server.store.holidays.values.any { it.branchId == 2 })
    }

    /**
     * The new alarm is the third in the list, so index 2 picks its switch, Edit and Delete.
     * Toggling its switch leaves exactly one switch off.
     */
    @Test fun createsEditsTogglesAndDeletesBranchAlarms() {
        show { AdminAlarmSettingsScreen(repo, false) {} }
        waitFor("Punch-in reminder")
        compose.onNodeWithContentDescription("Add alarm").performClick()
        field("Alarm name").performTextReplacement("Lunch reminder")
        clickInDialog("Fixed time")
        field("Time (24-hour HH:mm)").performTextReplacement("13:00")
        clickInDialog("Save")
        waitFor("Alarm Lunch reminder added.")
        waitFor("At 13:00")
        val switch = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)
        compose.onAllNodes(switch)[2].performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(switch and isOff()).fetchSemanticsNodes().size == 1 }
        assertFalse(server.store.alarms.values.single { it.name == "Lunch reminder" }.isEnabled)
        compose.onAllNodesWithText("Edit")[2].performClick()
        field("Alarm name").performTextReplacement("Lunch bell")
        clickInDialog("Save")
        waitFor("Alarm Lunch bell saved.")
        // Waits for the editor's "Edit alarm" text to disappear before the list's Delete buttons
        // are indexed.
        waitGone("Edit alarm")
        compose.onAllNodesWithText("Delete")[2].performClick()
        clickInDialog("Delete")
        waitFor("Alarm Lunch bell deleted.")
        // The prefix check covers both the first and the edited name.
        assertFalse(server.store.alarms.values.any { it.name.startsWith("Lunch") })
    }
}
