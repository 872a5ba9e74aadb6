/*
 * Drives the admin salary screen under Robolectric against the stub server started by TestBackend,
 * covering filters, paging, the actions each status allows, generation, the
 * approve–send–final-approve flow, rejection and deletion, payment, slip download and share,
 * history and report export. Each test seeds extra salaries through server.store, calls open() to
 * show the screen, acts through Compose semantics matchers, and then asserts on the UI and on the
 * store's Salary objects. Loading is asynchronous, so every lookup polls for up to 10 seconds.
 * When a test edits the store after open(), it presses Refresh so the screen reloads.
 */
package com.brivedex.Attendance.ui.admin

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.Salary
import stubs.server.StubServer
import stubs.server.displayName
import stubs.server.newSalary

/** The seed holds one salary: Bina's for last month, final-approved. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AdminSalaryScreenTest {
    /**
     * An empty rule launches no activity of its own: open() sets the content on a Robolectric
     * activity, so the rule is used only to find nodes and to wait.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var activity: ComponentActivity
    /**
     * Taken from the current date, so the seed, the helpers and the asserted month labels all
     * refer to the same month whenever the test runs.
     */
    private val lastMonth = YearMonth.now().minusMonths(1)
    /**
     * Reads the store again on every access, so it sees status changes, but it returns the seeded
     * salary only while that entry comes first in the map; on an empty store first() throws.
     */
    private val bina: Salary get() = server.store.salaries.values.first()

    /**
     * A new server for each test, stopped afterwards, keeps salaries created by one test out of
     * the next.
     */
    @Before fun setUp() { server = TestBackend.start() }
    @After fun tearDown() = TestBackend.stop()

    /**
     * getValue throws for an employee id the seed lacks. Tests keep the returned Salary and read
     * it after UI actions, so they rely on the server updating that same object.
     */
    private fun salary(employeeId: Long, month: YearMonth = lastMonth, status: String = "PENDING") =
        server.store.newSalary(server.store.employees.getValue(employeeId), month, status)

    /**
     * Must run after any seeding that the first page should show. The in-memory Room database
     * allows main-thread queries, and open() returns only once text containing "Grand salary" is
     * on screen.
     */
    private fun open() {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val prefs = TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        val db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).allowMainThreadQueries().build()
        val repository = AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
        activity.setContent { AttendanceTheme(isDark = false) { AdminSalaryScreen(prefs, repository) {} } }
        waitFor("Grand salary")
    }
    /**
     * Matches substrings, so waitFor("Saved to") also finds a longer message; on timeout waitUntil
     * throws ComposeTimeoutException.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Waits by substring but clicks the exact-text node, which fails if several nodes carry that
     * text, for example two cards both showing "Mark paid".
     */
    private fun tap(text: String) = waitFor(text).also { compose.onNodeWithText(text).performClick() }
    /**
     * Keeps a dialog's confirm button apart from the card button with the same label, such as
     * "Approve".
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Text fields expose their label as text, so a label plus the set-text action singles out one
     * field.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    // Chips come with the page that the last filter change reloads, so they are waited for.
    private fun chip(text: String) = (hasText(text) and isSelectable()).let { chip ->
        compose.waitUntil(10_000) { compose.onAllNodes(chip).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(chip)
    }
    /**
     * A card counts when one node carries both the name and "Grand salary". The cards found, in
     * Bina, Chen, Eva order, must equal names exactly: expectCards("Chen Li") holds only once the
     * other two cards are gone.
     */
    private fun expectCards(vararg names: String) = compose.waitUntil(10_000) {
        listOf("Bina Das", "Chen Li", "Eva Stone").filter {
            compose.onAllNodes(hasText(it) and hasText("Grand salary", substring = true)).fetchSemanticsNodes().isNotEmpty()
        } == names.toList()
    }

    /**
     * Bina is Final Approved for last month, Chen is pending for last month and Eva is rejected a
     * month earlier. So "Awaiting Admin" leaves only Chen, the older month leaves only Eva, Head
     * Office excludes Eva, and the lower-case search "eva" still finds Eva Stone.
     */
    @Test fun filtersNarrowTheListByStatusMonthBranchEmployeeAndSearch() {
        salary(CHEN)
        salary(EVA, lastMonth.minusMonths(1), "REJECTED")
        open()
        expectCards("Bina Das", "Chen Li", "Eva Stone")
        chip("Awaiting Admin").performClick()
        expectCards("Chen Li")
        // Resetting the status chip first stops it from combining with the month chip.
        chip("All").performClick()
        chip(lastMonth.minusMonths(1).displayName()).performClick()
        expectCards("Eva Stone")
        compose.onNodeWithText("Clear filters").performClick()
        chip("Head Office").performClick()
        expectCards("Bina Das", "Chen Li")
        chip("Chen Li").performClick()
        expectCards("Chen Li")
        compose.onNodeWithText("Clear filters").performClick()
        field("Search by month or employee…").performTextInput("eva")
        expectCards("Eva Stone")
    }

    /**
     * A salary added after page 1 has loaded shifts the server's order by one, so page 2 repeats a
     * record; scrolling to the oldest card loads page 2.
     */
    @Test fun nextPageLoadsAtTheListsEndAndARepeatedSalaryIsDroppedInTheMerge() {
        // 26 salaries, newest month first: page 1 ends with Dev four months before last month.
        for (back in 1L..5L) for (employee in 100L..104L) salary(employee, lastMonth.minusMonths(back))
        open()
        // A new salary sorts first, so page 2 starts with the last salary of page 1 again.
        salary(CHEN)
        // Cards start at zero height for their entry animation, so the list is scrolled towards a card, not to an index.
        val list = compose.onNode(hasScrollToIndexAction() and !hasAnyAncestor(hasScrollToIndexAction()))
        val lastCard = hasText("Eva Stone") and hasText("${lastMonth.minusMonths(5).displayName()} · North Branch")
        // Eva's card from five months back sits on page 2; performScrollToNode fails until that
        // page arrives, so it is retried.
        compose.waitUntil(20_000) { runCatching { list.performScrollToNode(lastCard) }.isSuccess }
        val repeated = hasText("Dev Patel") and hasText("${lastMonth.minusMonths(4).displayName()} · North Branch")
        list.performScrollToNode(repeated)
        // A repeated record that survived the merge would make this count 2.
        assertEquals(1, compose.onAllNodes(repeated).fetchSemanticsNodes().size)
    }

    /**
     * Nodes are keyed by first. When appending, the existing 2 to "b" is kept, the incoming 2 to
     * "B" is dropped and 3 is added. With reset, page1 is discarded and, within the new page, the
     * first copy (2 to "B") wins over 2 to "b".
     */
    @Test fun pageMergeAppendsKeepsTheFirstCopyAndResetReplaces() {
        val page1 = listOf(1 to "a", 2 to "b")
        assertEquals(listOf(1 to "a", 2 to "b", 3 to "c"), mergeUniqueSalaryPage(page1, listOf(2 to "B", 3 to "c"), false) { it.first })
        assertEquals(listOf(2 to "B"), mergeUniqueSalaryPage(page1, listOf(2 to "B", 2 to "b"), true) { it.first })
    }

    /**
     * Only Bina's card is on screen, so searching the whole screen for each of the six button
     * texts gives exactly the actions her status shows. PAID shows none of them.
     */
    @Test fun eachStatusOffersOnlyTheActionsItAllows() {
        open()
        val buttons = listOf("Approve", "Send to employee", "Reject", "Final approve", "Mark paid", "Delete")
        listOf(
            Triple("PENDING", "Awaiting Admin", setOf("Approve", "Send to employee", "Reject", "Delete")),
            Triple("GENERATED", "Generated", setOf("Approve", "Send to employee", "Reject", "Delete")),
            Triple("ADMIN_APPROVED", "Admin Approved", setOf("Send to employee", "Final approve", "Reject", "Delete")),
            Triple("EMPLOYEE_REQUESTED", "Employee Confirmed", setOf("Final approve", "Reject", "Mark paid", "Delete")),
            Triple("ADMIN_FINAL_APPROVED", "Final Approved", setOf("Mark paid", "Delete")),
            Triple("REJECTED", "Rejected", setOf("Delete")),
            Triple("PAID", "Paid", emptySet()),
        ).forEach { (status, label, allowed) ->
            bina.status = status
            // Editing the store does not update the screen, so a reload is forced.
            compose.onNodeWithContentDescription("Refresh").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Bina Das") and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
            // The status is the assertion message, so a failure names the case that broke.
            assertEquals(status, allowed, buttons.filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }.toSet())
        }
    }

    /**
     * Bina already has last month's salary, so her preview is refused; Chen has none, so his
     * preview succeeds and the generated salary is final-approved at once.
     */
    @Test fun generatePreviewRefusesAnExistingMonthThenCreatesAFinalApprovedSalary() {
        open()
        compose.onNodeWithContentDescription("Generate salary").performClick()
        inDialog("Bina Das · Head Office").performClick()
        inDialog("Preview").performClick()
        waitFor("already exists")
        inDialog("Chen Li · Head Office").performClick()
        inDialog("Preview").performClick()
        waitFor("Net salary")
        field("Commission").performTextReplacement("1500")
        inDialog("Generate").performClick()
        waitFor("Salary generated and auto-approved.")
        // single() also fails if zero or several salaries were created for Chen.
        val chen = server.store.salaries.values.single { it.employeeId == CHEN }
        assertEquals("ADMIN_FINAL_APPROVED" to 1500.0, chen.status to chen.commission)
    }

    /**
     * tap("Approve") finds a single button because only Chen's card is pending; Bina's
     * final-approved card offers neither Approve nor Final approve.
     */
    @Test fun pendingSalaryIsApprovedWithAnAdjustmentSentAndFinalApproved() {
        val chen = salary(CHEN)
        open()
        tap("Approve")
        field("Commission").performTextReplacement("1500")
        inDialog("Approve").performClick()
        waitFor("Salary approved.")
        assertEquals("ADMIN_APPROVED" to 1500.0, chen.status to chen.commission)
        tap("Send to employee")
        inDialog("Send to employee").performClick()
        waitFor("Sent to employee for confirmation.")
        assertNotNull(chen.sentForApprovalAt)
        tap("Final approve")
        inDialog("Final approve").performClick()
        waitFor("Final approval granted.")
        assertEquals("ADMIN_FINAL_APPROVED", chen.status)
    }

    @Test fun salaryIsRejectedWithANoteThenDeleted() {
        // Set before open() so the first load already offers Reject.
        bina.status = "PENDING"
        open()
        tap("Reject")
        field("Admin note").performTextReplacement("Advance missing")
        inDialog("Reject").performClick()
        waitFor("Salary rejected.")
        assertEquals("REJECTED" to "Advance missing", bina.status to bina.adminNote)
        tap("Delete")
        inDialog("Delete").performClick()
        waitFor("Salary record deleted.")
        // Bina's was the only salary, so deleting it empties the store.
        assertTrue(server.store.salaries.isEmpty())
    }

    /**
     * All three cards start with Mark paid. After the first checkbox in the dialog is toggled,
     * Chen and Eva are paid with the note, Bina is not, and she is then paid from her own card.
     */
    @Test fun severalSalariesAreMarkedPaidAtOnceAndOneFromItsCard() {
        val chen = salary(CHEN, status = "EMPLOYEE_REQUESTED")
        val eva = salary(EVA, status = "ADMIN_FINAL_APPROVED")
        open()
        tap("Mark several paid")
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        field("Payment note").performTextReplacement("Bank transfer")
        inDialog("Confirm Paid").performClick()
        waitFor("Salary marked as paid.")
        assertEquals(listOf("PAID", "PAID", "Bank transfer"), listOf(chen.status, eva.status, eva.paymentNote))
        // Waits for a single Mark paid button, because tap() needs one unique match.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Mark paid").fetchSemanticsNodes().size == 1 }
        tap("Mark paid")
        inDialog("Confirm Paid").performClick()
        // The UI message is not checked here, so the store is polled instead.
        compose.waitUntil(10_000) { bina.status == "PAID" }
    }

    /**
     * The PDF must be the only file in SalarySlips and start with the %PDF signature. Share opens
     * a chooser whose wrapped send intent carries the FileProvider URI.
     */
    @Test fun slipIsDownloadedAsPdfAndSharedThroughTheFileProvider() {
        open()
        tap("Download")
        waitFor("Saved to")
        val pdf = activity.getExternalFilesDir("SalarySlips")!!.listFiles()!!.single { it.extension == "pdf" }
        assertEquals("%PDF", pdf.readText().take(4))
        tap("Share")
        waitFor("Salary slip ready to share.")
        val chooser = shadowOf(activity).nextStartedActivity
        // The typed getParcelableExtra overload needs a newer API level, hence the deprecated
        // call.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("application/pdf" to "com.brivedex.Attendance.provider", send.type to uri.authority)
    }

    /**
     * Only the seeded salary exists, so the sheet lists its history entries.
     */
    @Test fun historySheetListsTheSlipsSteps() {
        open()
        tap("History")
        waitFor("GENERATED · Alex Morgan")
        compose.onNodeWithText("Seeded salary").assertExists()
    }

    // Robolectric has no PdfDocument natives ("document is closed!"), so only the CSV and PNG reports are written here.
    @Test fun reportIsExportedAsCsvAndPngToTheAppsFiles() {
        open()
        // The Save button is picked by format.ordinal, so the dialog's Save buttons must follow
        // the enum order; waiting for the extension waits for the saved path message.
        listOf(SalaryReportFormat.EXCEL, SalaryReportFormat.IMAGE).forEach { format ->
            compose.onNodeWithContentDescription("Export or share report").performClick()
            compose.onAllNodes(hasText("Save") and hasAnyAncestor(isDialog()))[format.ordinal].performClick()
            waitFor(".${format.extension}")
        }
        // Keyed by extension, so one file per format is expected; getValue throws if a format
        // wrote nothing.
        val files = File(activity.getExternalFilesDir("SalarySlips"), "Reports").listFiles()!!.associateBy { it.extension }
        // Every CSV field is quoted; the row holds month, employee, branch and status label.
        assertTrue(files.getValue("csv").readText().contains("\"${lastMonth.displayName()}\",\"Bina Das\",\"Head Office\",\"Final Approved\""))
        // Bytes 1 to 3 of a PNG signature read "PNG"; byte 0 is not ASCII.
        assertEquals("PNG", files.getValue("png").readBytes().decodeToString(1, 4))
    }

    private companion object {
        /**
         * Employee ids from the stub seed; the paging test also uses ids 100 to 104.
         */
        const val CHEN = 102L
        const val EVA = 104L
    }
}
