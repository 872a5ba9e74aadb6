/*
 * Exercises MyClassesScreen for employees and AdminClassApprovalScreen for admins against
 * TestBackend. open signs in with the given login and sets one of these screens on a fresh
 * activity. pending seeds entries straight into server.store and returns the record object, which
 * the server changes in place, so tests read status, count or note from it after acting through
 * the UI. Each test checks both the message shown and the stored record. The tall option sets
 * phone-sized qualifiers before the activity is built.
 */
package com.brivedex.Attendance.ui.classes

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.ClassEntryRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.time.LocalDate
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
import org.robolectric.RuntimeEnvironment
import stubs.server.ClassEntryRec
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ClassScreensTest {
    /**
     * Empty rule: open builds its own activity and sets its content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    /**
     * Each test gets a new server, stopped again after the test.
     */
    @Before fun setUp() { server = TestBackend.start() }
    @After fun tearDown() = TestBackend.stop()

    /**
     * A phone-sized screen shows the sheets whole; the decision tests keep Robolectric's default
     * screen, as a dialog holding a text field never gets idle under a size qualifier
     * (robolectric/robolectric#8460).
     */
    private fun open(email: String, password: String, tall: Boolean, screen: @Composable (ClassEntryViewModel) -> Unit) {
        // The qualifiers must be set before buildActivity, or the activity keeps the default
        // configuration.
        if (tall) RuntimeEnvironment.setQualifiers("w411dp-h891dp")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Sign-in uses the new activity as its context, before the view model and repository are
        // made.
        TestBackend.signIn(activity, email, password)
        val vm = ClassEntryViewModel(ClassEntryRepository(RetrofitClient.apiService))
        activity.setContent { AttendanceTheme(isDark = false) { screen(vm) } }
    }
    /**
     * Defaults to the account paid per class. The refusal test passes EMPLOYEE_EMAIL, a
     * fixed-salary login.
     */
    private fun asEmployee(email: String = "chen@example.com") =
        open(email, TestBackend.EMPLOYEE_PASSWORD, tall = true) { MyClassesScreen(it, false) {} }
    /**
     * Keeps the default screen unless tall is asked for, which only the direct-entry sheet tests
     * do.
     */
    private fun asAdmin(tall: Boolean = false) =
        open(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD, tall) { AdminClassApprovalScreen(it, false, {}) }
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /** Drags the admin's direct-entry sheet up from half height, as a user would to see all of it. */
    private fun expandSheet() = compose.onNodeWithText("Add approved classes").performTouchInput { swipeUp() }
    /**
     * Dialog buttons carry the same labels as buttons on the list, so this matches only a node
     * inside a dialog.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Creates an entry for today with the given count and the employee's perClassRate, under a new
     * id from the store. It returns the same object the store holds.
     */
    private fun pending(employeeId: Long, count: Int) = server.store.employees.getValue(employeeId).let { e ->
        ClassEntryRec(server.store.nextId("class"), e.id, LocalDate.now(), count, e.perClassRate).also { server.store.classEntries[it.id] = it }
    }

    // ---- employee: my classes

    @Test fun employeeSubmitsClassesAndSeesTheirPay() {
        asEmployee()
        // Waiting for the rate line means the screen has loaded before the test taps anything.
        waitFor("Rs. 500.00 per class")
        // The label is looked up in the unmerged tree, where it is a node of its own.
        compose.onNodeWithText("Request classes", useUnmergedTree = true).performClick()
        field("Classes").performTextReplacement("2")
        field("Note for admin (optional)").performTextInput("Evening batch")
        compose.onNodeWithText("Submit").performClick()
        waitFor("Class entry submitted for approval.")
        // Worked total: 2 classes at 500 each make 1,000.
        waitFor("2 × Rs. 500.00 = Rs. 1,000.00")
        compose.onNodeWithText("2 classes · Rs. 1,000.00").assertExists()
        // The note is saved on the only PENDING record.
        assertEquals("Evening batch", server.store.classEntries.values.single { it.status == "PENDING" }.employeeNote)
    }

    @Test fun employeeEditsPendingEntry() {
        // Employee 102, one class.
        val entry = pending(CHEN, 1)
        asEmployee()
        waitFor("1 × Rs. 500.00")
        compose.onNodeWithText("Edit").performClick()
        field("Classes").performTextReplacement("3")
        compose.onNodeWithText("Save changes").performClick()
        waitFor("Class entry updated.")
        // The edit changes the same record in place: 3 at 500 gives 1,500.
        waitFor("3 × Rs. 500.00 = Rs. 1,500.00")
        assertEquals(3, entry.classCount)
    }

    @Test fun employeeWithdrawsPendingEntry() {
        val entry = pending(CHEN, 1)
        asEmployee()
        waitFor("1 × Rs. 500.00")
        compose.onNodeWithText("Withdraw").performClick()
        waitFor("Class entry withdrawn.")
        waitFor("No classes recorded for this month.")
        // Withdrawing removes the record from the store instead of changing its status.
        assertFalse(entry.id in server.store.classEntries)
    }

    @Test fun employeeSeesApprovedPayOfAnEarlierMonth() {
        asEmployee()
        waitFor("No classes recorded")
        compose.onNodeWithContentDescription("Previous month").performClick()
        // Only the earlier month holds an approved entry: 3 classes totalling 1,500.
        waitFor("3 classes · Rs. 1,500.00")
    }

    @Test fun refusedSubmissionShowsTheServersReason() {
        asEmployee(TestBackend.EMPLOYEE_EMAIL) // paid a fixed monthly salary
        compose.onNodeWithText("Request classes", useUnmergedTree = true).performClick()
        // Submitting with the form as it opened is refused by the server.
        compose.onNodeWithText("Submit").performClick()
        waitFor("Your salary type does not pay per class.")
        // The refusal leaves no PENDING record behind.
        assertTrue(server.store.classEntries.values.none { it.status == "PENDING" })
    }

    // ---- admin: class approvals

    @Test fun adminListsEntriesByStatus() {
        pending(DEV, 1)
        asAdmin()
        waitFor("Dev Patel")
        // The default tab shows pending rows only, so the approved entry's title is absent.
        assertTrue(compose.onAllNodesWithText("Spreadsheet basics").fetchSemanticsNodes().isEmpty())
        // On the Approved tab, the pending row's employee is gone in turn.
        compose.onNodeWithText("Approved").performClick()
        waitFor("Spreadsheet basics")
        assertTrue(compose.onAllNodesWithText("Dev Patel").fetchSemanticsNodes().isEmpty())
    }

    @Test fun adminApprovesSelectedEntriesTogether() {
        val entries = listOf(pending(CHEN, 2), pending(DEV, 1))
        asAdmin()
        waitFor("Dev Patel")
        // Select all picks both seeded entries, which the "2 selected" label confirms.
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithText("2 selected").assertExists()
        // The first Approve node acts on the selection and opens the dialog; inDialog then
        // confirms it.
        compose.onAllNodesWithText("Approve")[0].performClick()
        inDialog("Approve").performClick()
        waitFor("2 class entries approved.")
        assertEquals(listOf("APPROVED", "APPROVED"), entries.map { it.status })
    }

    @Test fun adminRejectsOnlyWithAReason() {
        val entry = pending(CHEN, 2)
        asAdmin()
        waitFor("Chen Li")
        compose.onNodeWithText("Reject").performClick()
        // Reject in the dialog stays disabled until a reason is typed.
        inDialog("Reject").assertIsNotEnabled()
        field("Reason for rejection").performTextInput("No class log")
        inDialog("Reject").performClick()
        waitFor("1 class entry rejected.")
        assertEquals("REJECTED" to "No class log", entry.status to entry.adminNote)
    }

    @Test fun adminApprovesWithACorrectedCount() {
        val entry = pending(CHEN, 3)
        asAdmin()
        waitFor("Chen Li")
        compose.onNodeWithText("Correct").performClick()
        // The count is lowered from 3 to 2, and a correction reason is given.
        field("Approved classes").performTextReplacement("2")
        field("Reason for correction").performTextInput("Only two were held")
        inDialog("Approve").performClick()
        waitFor("1 class entry approved.")
        // The approved record carries the corrected count.
        assertEquals("APPROVED" to 2, entry.status to entry.classCount)
    }

    @Test fun decisionOnAStaleVersionIsRefused() {
        val entry = pending(CHEN, 2)
        asAdmin()
        waitFor("Chen Li")
        entry.version++ // the employee edits it after the admin's list was loaded
        compose.onNodeWithText("Approve").performClick()
        inDialog("Approve").performClick()
        waitFor("was changed meanwhile")
        // The refused decision leaves the entry PENDING.
        assertEquals("PENDING", entry.status)
    }

    @Test fun adminAddsAnApprovedEntryDirectly() {
        asAdmin(tall = true)
        waitFor("No class entries here.")
        compose.onNodeWithText("Add class").performClick()
        waitFor("Dev Patel")
        // The sheet opens at half height and is dragged up before the employee row is tapped.
        expandSheet()
        compose.onNodeWithText("Dev Patel").performClick()
        // The preview shows one class at the employee's rate: 1 × 800 is 800.
        waitFor("Approves Rs. 800.00 at Rs. 800.00 per class")
        compose.onNodeWithText("Add & approve").performClick()
        waitFor("Approved class entry added for Dev Patel.")
        assertEquals("APPROVED", server.store.classEntries.values.single { it.employeeId == DEV && it.classDate == LocalDate.now() }.status)
    }

    @Test fun directEntryNamesWhyAnEmployeeCannotBePaidPerClass() {
        asAdmin(tall = true)
        compose.onNodeWithText("Add class").performClick()
        waitFor("Bina Das")
        compose.onNodeWithText("Bina Das").performClick()
        waitFor("Salary type FixedMonthly does not pay per class.")
        // The button stays disabled for an employee whose salary type does not pay per class.
        compose.onNodeWithText("Add & approve").assertIsNotEnabled()
    }

    /**
     * Ids of employees in the seeded store, used to build entries and to find their rows.
     */
    private companion object {
        const val CHEN = 102L
        const val DEV = 103L
    }
}
