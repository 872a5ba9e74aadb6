/*
 * Tests the admin pending-approvals screen and the AdminViewModel behind it against a StubServer
 * with five waiting entries. setUp adds four punch requests of different types and ages and moves
 * the seeded outside-office punch ten days back. This fixes the date order from newest to oldest:
 * chenOt, binaFix, evaDelete, binaOt, devOutside. The first group of tests drives the Compose
 * screen and checks messages and the server's Punch objects, which change in place on approval.
 * The second group calls the view model directly once loadedViewModel has all five entries, and
 * compares filteredPending ids.
 */
package com.brivedex.Attendance.ui.admin

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.time.LocalDate
import java.time.LocalTime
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
import stubs.server.Punch
import stubs.server.StubServer
import stubs.server.refreshDay

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class AdminPendingApprovalsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var prefs: PreferenceManager
    /**
     * Fixed once per test instance; every request date is counted back from it.
     */
    private val today = LocalDate.now()
    // With the seeded outside-office punch of Dev (North Branch, no request), five entries wait.
    private lateinit var chenOt: Punch
    private lateinit var binaFix: Punch
    private lateinit var evaDelete: Punch
    private lateinit var binaOt: Punch
    private lateinit var devOutside: Punch

    @Before fun setUp() {
        server = TestBackend.start()
        chenOt = request(CHEN, 1, "OT")
        binaFix = request(BINA, 2, "TIME_FIX") { requestedTime = LocalTime.of(9, 0); requestedEntryType = "OUT" }
        evaDelete = request(EVA, 3, "DELETE")
        binaOt = request(BINA, 4, "OT")
        // single() asserts that the seed holds exactly one outside punch; ten days back makes it
        // the oldest entry.
        devOutside = server.store.punches.values.single { it.isOutside }.apply { date = today.minusDays(10); at = date.atTime(14, 7) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Sign-in comes after the requests are stored and uses a throwaway activity as its
        // Context.
        prefs = TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
    }
    @After fun tearDown() = TestBackend.stop()

    /**
     * Stores an IN punch at 09:40 on today minus daysAgo, marked PENDING with a note such as "OT
     * please"; setup can change fields before it is stored and the day is recomputed.
     */
    private fun request(employeeId: Long, daysAgo: Long, type: String, setup: Punch.() -> Unit = {}) = with(server.store) {
        val date = today.minusDays(daysAgo)
        Punch(nextId("punch"), employeeId, date, date.atTime(9, 40), "IN").apply {
            requestType = type; requestStatus = "PENDING"; requestNote = "$type please"; setup()
        }.also { punches[it.id] = it; refreshDay(employees.getValue(employeeId), date) }
    }

    private fun openScreen() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AttendanceTheme(isDark = false) { AdminPendingApprovalsScreen(prefs, AdminRepository(RetrofitClient.apiService)) {} } }
        // A seeded row appearing shows that the list has loaded.
        waitFor("Eva Stone")
    }
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Exact-text match, unlike waitFor, so it waits until no node shows that whole text.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Clickable but not toggleable, which picks the row itself rather than its selection checkbox.
     */
    private fun card(text: String) = compose.onNode(hasText(text, substring = true) and hasClickAction() and !isToggleable())

    /**
     * Polls for up to 10 seconds until all five entries are present, idling the main looper on
     * each pass so work posted there runs; check throws on timeout.
     */
    private fun loadedViewModel() = AdminViewModel(prefs, AdminRepository(RetrofitClient.apiService)).apply {
        loadPendingApprovals()
        val end = System.currentTimeMillis() + 10_000
        while (pendingApprovals.value.size < 5) {
            check(System.currentTimeMillis() < end) { "Pending approvals did not load" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
    private fun AdminViewModel.shown() = filteredPending().map { it.id }

    // ---- jobs

    @Test fun listIsSortedSearchedAndFiltered() {
        openScreen()
        // Top edge in root coordinates; a smaller value is higher on screen.
        fun top(name: String) = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        // The default order is newest first: chenOt is one day old and evaDelete three.
        assertTrue(top("Chen Li") < top("Eva Stone"))
        compose.onNodeWithText("Sort: Date ↓").performClick()
        // After one tap the older entry moves above the newer one.
        compose.waitUntil { top("Eva Stone") < top("Chen Li") }
        field("Search employee or branch").performTextInput("dev")
        gone("Eva Stone")
        compose.onNodeWithText("Dev Patel").assertExists()
        compose.onNodeWithContentDescription("Clear search").performClick()
        // The Delete type chip leaves only evaDelete.
        compose.onNodeWithText("Delete").performClick()
        gone("Bina Das")
        compose.onNodeWithText("Eva Stone").assertExists()
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("Filter").performClick()
        // Filtering by North Branch removes the Head Office entries and keeps the outside punch.
        compose.onNodeWithText("North Branch").performClick()
        compose.onNodeWithContentDescription("Close filters").performClick()
        gone("Chen Li")
        compose.onNodeWithText("Dev Patel").assertExists()
    }

    @Test fun oneEntryIsApprovedWithEditedTimeAndAnotherRejectedWithNote() {
        openScreen()
        // The TIME FIX card opens the editor for binaFix.
        card("TIME FIX").performClick()
        field("Time").performTextReplacement("09:05")
        field("Note").performTextReplacement("Checked with manager")
        compose.onNodeWithText("Approve").performClick()
        waitFor("Entry approved successfully.")
        // The edited time 09:05 is stored, and the requested OUT type replaces the entry's IN.
        assertEquals(LocalTime.of(9, 5), binaFix.approvedTime)
        assertEquals("OUT", binaFix.entryType)
        assertEquals("Checked with manager", binaFix.reviewNote)

        card("DELETE").performClick()
        field("Note").performTextReplacement("Keep this punch")
        compose.onNodeWithText("Reject").performClick()
        waitFor("Entry rejected successfully.")
        assertEquals("REJECTED", evaDelete.requestStatus)
        assertEquals("Keep this punch", evaDelete.reviewNote)
    }

    @Test fun severalEntriesAreApprovedAtOnce() {
        openScreen()
        // The outside entry's checkbox only shows a message; Select eligible then leaves two
        // selected, and the approvals go to the two OT requests.
        compose.onNode(isToggleable() and hasAnyAncestor(hasText("Dev Patel"))).performClick()
        waitFor("Outside-office punch selected.")
        compose.onNodeWithText("Select eligible").performClick()
        waitFor("2 selected")
        compose.onNodeWithText("Approve selected").performClick()
        waitFor("2 entries approved.")
        assertEquals(listOf("APPROVED", "APPROVED"), listOf(chenOt.requestStatus, binaOt.requestStatus))
        // Approved entries leave the list.
        gone("Chen Li")
    }

    @Test fun aiReviewApprovesRecommendedEntriesAndTrainsTheRule() {
        openScreen()
        compose.onNodeWithText("AI Review").performClick()
        waitFor("Chen Li: Approve")
        waitFor("Bina Das: Review")
        compose.onNodeWithText("Approve recommended entries").performClick()
        // Three entries are approved: devOutside, chenOt and binaOt; the two review entries are
        // left as they are.
        waitFor("3 recommended entries approved, 0 sent to manual review.")
        assertTrue(devOutside.isApproved && chenOt.requestStatus == "APPROVED" && binaOt.requestStatus == "APPROVED")
        compose.onNodeWithText("Train model").performClick()
        // No entry has been rejected yet, so training is refused.
        waitFor("Need at least one approved and one rejected reviewed entry")
    }

    // ---- the filter and sort rules

    @Test fun typeAndRiskFiltersPickTheirRequests() {
        val vm = loadedViewModel()
        // TYPE_CHANGE picks binaFix because it asks for OUT on an IN punch; NO_REQUEST_YET picks
        // devOutside, which has no request.
        mapOf(
            PendingFilter.OT to setOf(chenOt, binaOt), PendingFilter.TIME_CORRECTION to setOf(binaFix),
            PendingFilter.DELETE to setOf(evaDelete), PendingFilter.OUTSIDE_PUNCH to setOf(devOutside),
            PendingFilter.TYPE_CHANGE to setOf(binaFix), PendingFilter.NO_REQUEST_YET to setOf(devOutside),
            PendingFilter.ALL to setOf(chenOt, binaFix, evaDelete, binaOt, devOutside)
        ).forEach { (filter, expected) ->
            vm.setFilter(filter)
            // filter.name is the assertion message, so a failure names the filter.
            assertEquals(filter.name, expected.map { it.id }.toSet(), vm.shown().toSet())
        }
        // Risk filters apply on top of the last type filter, ALL: the time fix and the delete need
        // review, while both OT requests and the outside punch count as AI-safe.
        vm.setRiskFilter(PendingRiskFilter.NEEDS_REVIEW)
        assertEquals(setOf(binaFix.id, evaDelete.id), vm.shown().toSet())
        vm.setRiskFilter(PendingRiskFilter.AI_SAFE)
        assertEquals(setOf(chenOt.id, binaOt.id, devOutside.id), vm.shown().toSet())
    }

    @Test fun searchBranchEmployeeAndDateNarrowTheList() {
        val vm = loadedViewModel()
        // Search also matches branch names: evaDelete and devOutside are the North Branch entries.
        vm.setSearch("north")
        assertEquals(setOf(evaDelete.id, devOutside.id), vm.shown().toSet())
        // Surrounding spaces and case make no difference to the match.
        vm.setSearch(" BINA ")
        assertEquals(setOf(binaFix.id, binaOt.id), vm.shown().toSet())
        vm.setSearch("")
        vm.toggleBranchFilter("North Branch")
        vm.toggleEmployeeFilter(EVA)
        assertEquals(listOf(evaDelete.id), vm.shown())
        // Choosing another branch drops employee choices the branches no longer show.
        vm.toggleBranchFilter("North Branch")
        vm.toggleBranchFilter("Head Office")
        // The EVA choice is dropped once only Head Office is chosen, so all three Head Office
        // entries show.
        assertEquals(setOf(chenOt.id, binaFix.id, binaOt.id), vm.shown().toSet())
        vm.resetPendingFilters()
        // The range includes both ends: one to three days ago keeps chenOt, binaFix and evaDelete
        // and leaves out binaOt at four days.
        vm.setDateFilter(today.minusDays(3), today.minusDays(1))
        assertEquals(setOf(chenOt.id, binaFix.id, evaDelete.id), vm.shown().toSet())
    }

    @Test fun sortModesOrderByDateNameAndBranch() {
        val vm = loadedViewModel()
        val mine = listOf(chenOt, binaFix, evaDelete, binaOt).map { it.id }
        assertEquals(mine, vm.shown().filter { it in mine })
        // Sort modes cycle from date descending to date ascending, then by name, by branch, and
        // back to DATE_DESC after four steps.
        vm.cycleSortMode()
        assertEquals(mine.reversed(), vm.shown().filter { it in mine })
        vm.cycleSortMode()
        assertEquals(listOf("Bina Das", "Bina Das", "Chen Li", "Dev Patel", "Eva Stone"), vm.filteredPending().map { it.empName })
        vm.cycleSortMode()
        assertEquals(listOf("Head Office", "Head Office", "Head Office", "North Branch", "North Branch"), vm.filteredPending().map { it.branchName })
        vm.cycleSortMode()
        assertEquals(SortMode.DATE_DESC, vm.sortMode.value)
    }

    /**
     * Ids of the seeded employees used as request owners and filter choices.
     */
    private companion object {
        const val BINA = 101L
        const val CHEN = 102L
        const val EVA = 104L
    }
}
