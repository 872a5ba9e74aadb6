/*
 * Drives the salary slip screen as the default signed-in account against the test backend, using
 * the seeded slip that the store holds first. open() can set that slip's status before the screen
 * loads. It then builds a fresh activity, signs in, wires an in-memory Room repository and waits
 * until the slip's month is listed. Each test then uses one slip action and checks both the
 * screen's message and the changed fields in the server's store. The last two tests check the
 * saved PDF file and the share intent.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.io.File
import java.time.YearMonth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Salary
import stubs.server.StubServer
import stubs.server.displayName

/** Bina's seeded slip is last month's, final-approved by the admin. */
@RunWith(RobolectricTestRunner::class)
class SalarySlipScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var activity: ComponentActivity
    /**
     * A getter over the store, so assertions read the slip after the server has changed it.
     */
    private val slip: Salary get() = server.store.salaries.values.first()

    @Before fun setUp() { server = TestBackend.start() }
    @After fun tearDown() = TestBackend.stop()

    private fun open(status: String? = null) {
        // Set before the screen loads, so the list shows the slip in that state; null keeps the
        // seeded status.
        status?.let { slip.status = it }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val prefs = TestBackend.signIn(activity)
        val db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).allowMainThreadQueries().build()
        val repository = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
        activity.setContent { AttendanceTheme(isDark = false) { SalarySlipScreen(prefs, repository) {} } }
        // The slip's month label appearing means the list has loaded.
        waitFor(slip.month.displayName())
    }
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Limits a match to nodes inside a dialog, so a dialog button is not confused with the same
     * text elsewhere on the screen.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test fun employeeOpensASlipToSeeItsBreakdownAndHistory() {
        open()
        compose.onNodeWithText("ADMIN FINAL APPROVED").assertExists()
        compose.onNodeWithText(slip.month.displayName()).performClick()
        // The history entry names the status and the person who set it.
        waitFor("GENERATED · Alex Morgan")
        compose.onNodeWithText("Basic salary").assertExists()
        compose.onNodeWithText("Seeded salary").assertExists()
    }

    @Test fun employeePreviewsThisMonthAndSubmitsARequest() {
        open()
        // useUnmergedTree finds the text even when it sits inside a node whose semantics are
        // merged, such as a button.
        compose.onNodeWithText("Request salary", useUnmergedTree = true).performClick()
        inDialog("Preview").performClick()
        waitFor("Net salary")
        inDialog("Submit").performClick()
        waitFor("Salary request submitted for admin approval.")
        // single fails unless exactly one slip exists for the current month, so the submit must
        // create it exactly once.
        assertEquals("PENDING", server.store.salaries.values.single { it.month == YearMonth.now() }.status)
    }

    @Test fun employeeRequestsApprovalOfAnAdminApprovedSlip() {
        open("ADMIN_APPROVED")
        compose.onNodeWithText("Request approval").performClick()
        inDialog("Send").performClick()
        waitFor("Approval request sent successfully.")
        assertEquals("EMPLOYEE_REQUESTED", slip.status)
    }

    @Test fun employeeMarksAFinalApprovedSlipPaid() {
        open()
        compose.onNodeWithText("Mark as paid").performClick()
        // Replacement clears whatever the field already holds before typing Cash.
        field("Note (optional)").performTextReplacement("Cash")
        inDialog("Send").performClick()
        waitFor("Salary marked as paid.")
        assertEquals("PAID" to "Cash", slip.status to slip.paymentNote)
    }

    @Test fun employeeEditsAndResubmitsARejectedSlip() {
        // Set before open, so the edit dialog can show the admin's note.
        slip.adminNote = "Commission missing"
        open("REJECTED")
        compose.onNodeWithText("Edit & resubmit").performClick()
        waitFor("Admin: Commission missing")
        field("Commission").performTextReplacement("1500")
        inDialog("Resubmit").performClick()
        waitFor("Salary updated and re-requested.")
        // The typed 1500 is stored as the number 1500.0, and the slip goes back to PENDING.
        assertEquals("PENDING" to 1500.0, slip.status to slip.commission)
    }

    @Test fun downloadSavesThePdfToTheAppsFiles() {
        open()
        compose.onNodeWithContentDescription("Download").performClick()
        waitFor("Saved to")
        // Spaces in the month label become underscores in the file name, under the app's
        // SalarySlips folder.
        val file = File(activity.getExternalFilesDir("SalarySlips"), "SalarySlip_${slip.month.displayName().replace(" ", "_")}.pdf")
        // A PDF file begins with the characters %PDF.
        assertEquals("%PDF", file.readText().take(4))
    }

    @Test fun shareHandsThePdfToAChooserThroughTheFileProvider() {
        open()
        compose.onNodeWithContentDescription("Share").performClick()
        waitFor("Salary slip ready to share.")
        // The next activity started is the chooser, and its EXTRA_INTENT is the send intent
        // itself.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI's authority must be the app's provider rather than a plain file path.
        assertEquals("application/pdf" to "com.brivedex.Attendance.provider", send.type to uri.authority)
    }
}
