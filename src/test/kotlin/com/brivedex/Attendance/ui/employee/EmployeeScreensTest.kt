/*
 * Runs the employee list, detail and create/edit screens as an admin against TestBackend, on a
 * tall screen with native graphics. setUp starts the server, builds an activity, signs in as admin
 * and makes one EmployeeViewModel. Each show call replaces the activity's content but keeps that
 * view model, so a test can move from the edit form to the detail screen on the same state. backed
 * records a screen's back or done callback, and tests wait on it to know a save or delete has
 * finished. until and waitFor poll for up to 10 seconds, and until lets pending work settle on
 * each round.
 */
package com.brivedex.Attendance.ui.employee

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.Passwords
import stubs.server.StubServer

/**
 * NATIVE graphics mode is used for the whole class, including the bitmap the photo test builds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp") // room for the whole form without scrolling
class EmployeeScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var vm: EmployeeViewModel
    private lateinit var activity: ComponentActivity
    /**
     * Set only by a screen's back callback; a test resets it before waiting for a second one.
     */
    private var backed = false

    @Before fun setUp() {
        server = TestBackend.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        vm = EmployeeViewModel(EmployeeRepository(RetrofitClient.apiService))
    }

    @After fun tearDown() = TestBackend.stop()

    /**
     * Replaces the activity's content inside the light theme.
     */
    private fun show(content: @Composable () -> Unit) = activity.setContent { AttendanceTheme(false) { content() } }
    /** Waits for [condition], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    /**
     * Exact text match by default, unlike the substring matching in the other screen tests.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Opens a dropdown through its clickable labelled field and taps the option. The option text
     * must match exactly one node once the menu is open.
     */
    private fun pick(label: String, option: String) {
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.onNodeWithText(option).performClick()
    }

    /** The detail screen of [id], as MainScreen's EmployeeDetail destination shows it. */
    private fun showDetail(id: Long) = show { EmployeeDetailScreen(vm, id, {}, { backed = true }) }

    /** The form of [id] seeded from selectedEmployee, as MainScreen's EmployeeEdit destination does. */
    private fun showEdit(id: Long) {
        // The load starts before the form is shown, and the form reads selectedEmployee as state.
        vm.loadEmployeeDetail(id)
        show { CreateEditEmployeeScreen(vm, vm.selectedEmployee.collectAsStateWithLifecycle().value, { backed = true }) }
        waitFor("Save Changes")
        // Waits until selectedEmployee holds this id, so the form has been seeded from the loaded
        // record before the test edits it.
        until { vm.selectedEmployee.value?.employeeId == id }
    }

    @Test fun listsEmployeesByBranchAndSearches() {
        // The list's callbacks are ignored; only filtering and search are checked.
        show { EmployeeListScreen(vm, { _, _, _ -> }, { _, _ -> }, {}) }
        waitFor("North Branch")
        tap("Head Office")
        waitFor("Chen Li")
        assertTrue(compose.onAllNodesWithText("Eva Stone").fetchSemanticsNodes().isEmpty())
        // The search term is part of an email, so the search also matches on email.
        compose.onNode(hasSetTextAction()).performTextInput("bina@")
        compose.waitUntil { compose.onAllNodesWithText("Chen Li").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Bina Das").assertExists()
    }

    @Test fun refreshLastsUntilTheListHasLoaded() {
        // isRefreshing is already true when loadAll returns, and turns false only once the load is
        // done.
        vm.loadAll()
        assertTrue(vm.isRefreshing.value)
        until { !vm.isRefreshing.value }
        assertTrue(vm.employees.value.isNotEmpty() && vm.branches.value.isNotEmpty())
    }

    @Test fun opensAnEmployeeFromTheList() {
        // Setting this state from the list's click swaps the composition to the detail screen.
        val opened = mutableStateOf<Long?>(null)
        show {
            val id by opened
            id?.let { EmployeeDetailScreen(vm, it, {}, {}) }
                ?: EmployeeListScreen(vm, { e, _, _ -> opened.value = e }, { _, _ -> }, {}, 2, "North Branch")
        }
        waitFor("Dev Patel")
        tap("Dev Patel")
        waitFor("Evening Shift (14:00–22:00)")
        // Pay is shown as a base of 0.0 plus the per-class rate.
        compose.onNodeWithText("Per class only: 0.0 + 800.0 per class").assertExists()
    }

    @Test fun createFormShowsRequiredFieldsAndSendsNothing() {
        show { CreateEditEmployeeScreen(vm, null, { backed = true }) }
        field("Email").performTextInput("new@example.com")
        tap("Create Employee")
        compose.onNodeWithText("Please fill in the required fields.").assertExists()
        // Name, join date, salary, branch, schedule, and the password an email asks for.
        assertEquals(6, compose.onAllNodesWithText("This field is required").fetchSemanticsNodes().size)
        // uiState stays Idle and backed stays false, so no request was made and the screen did not
        // close.
        assertEquals(EmployeeUiState.Idle, vm.uiState.value)
        assertFalse(backed)
    }

    @Test fun createsAnEmployeeWithALogin() {
        show { CreateEditEmployeeScreen(vm, null, { backed = true }) }
        field("Full Name *").performTextInput("Faye Quinn")
        field("Salary *").performTextInput("25000")
        // The date picker opens from the clickable node under the Join Date label that is not a
        // text field; OK accepts its preset date.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Join Date *")) and !hasSetTextAction()).performClick()
        tap("OK")
        // The dropdown options come from branches and schedules, so both must have loaded first.
        until { vm.branches.value.isNotEmpty() && vm.schedules.value.isNotEmpty() }
        pick("Branch *", "Head Office")
        pick("Schedule *", "Day Shift (09:00–17:00)")
        field("Email").performTextInput("faye@example.com")
        field("Password *").performTextInput("Secret1")
        tap("Create Employee")
        // The form calls back only after the create succeeds.
        until { backed }
        val faye = server.store.employees.values.single { it.name == "Faye Quinn" }
        // The branch picked as Head Office has id 1 in the store, and the login was created with
        // the new employee.
        assertEquals(1, faye.branchId)
        assertEquals("faye@example.com", server.store.accountOf(faye.id)?.email)
    }

    @Test fun editsAnEmployee() {
        showEdit(101)
        field("Full Name *").performTextReplacement("Bina Roy")
        tap("Save Changes")
        until { backed }
        assertEquals("Bina Roy", server.store.employees.getValue(101).name)
    }

    @Test fun uploadsAndRemovesAPhoto() {
        showEdit(101)
        tap("Change Photo")
        tap("Choose from Gallery")
        // Writes a 40 × 30 PNG into the cache, to serve as the picked image.
        val file = File(activity.cacheDir, "pick.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The intent the screen launched when Choose from Gallery was tapped.
        val pickIntent = shadowOf(activity).nextStartedActivityForResult
        // Answers that request as a picker would, with RESULT_OK and the file's Uri.
        shadowOf(activity).receiveResult(pickIntent.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        tap("Save Changes")
        until { backed }
        assertNotNull(server.store.employees.getValue(101).photo)
        // The detail shows the uploaded photo, fetched with the stored token.
        showDetail(101)
        // The detail screen shows an image described by the employee's name once the photo has
        // loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Bina Das")).fetchSemanticsNodes().isNotEmpty() }

        // Reset so the next until waits for the second save instead of passing at once.
        backed = false
        showEdit(101)
        tap("Change Photo")
        tap("Remove Photo")
        tap("Save Changes")
        until { backed }
        assertNull(server.store.employees.getValue(101).photo)
    }

    @Test fun deactivatesAfterConfirmingAndActivates() {
        showDetail(101)
        waitFor("Bina Das")
        // The first switch is the active state. Turning it off asks for confirmation, while
        // turning it on does not.
        compose.onAllNodes(isToggleable())[0].performClick()
        // Confirms the deactivation.
        tap("Deactivate")
        waitFor("Bina Das is now inactive.")
        assertFalse(server.store.employees.getValue(101).isActive)
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor("Bina Das is now active.")
        assertTrue(server.store.employees.getValue(101).isActive)
    }

    @Test fun turnsLiveTrackingOnAndOff() {
        showDetail(101)
        waitFor("Bina Das")
        // The second switch controls live tracking and needs no confirmation either way.
        compose.onAllNodes(isToggleable())[1].performClick()
        waitFor("Live tracking enabled for Bina Das.")
        assertTrue(server.store.employees.getValue(101).liveTracking)
        compose.onAllNodes(isToggleable())[1].performClick()
        waitFor("Live tracking disabled for Bina Das.")
        assertFalse(server.store.employees.getValue(101).liveTracking)
    }

    @Test fun createsALoginAccount() {
        showDetail(104)
        waitFor("Create Account")
        field("Email").performTextInput("eva@example.com")
        field("Password").performTextInput("Secret1")
        // The role picked in the dropdown is stored as the account's only role.
        pick("Role", "Admin")
        tap("Create Account")
        waitFor("Login eva@example.com created for Eva Stone.")
        waitFor("Login: eva@example.com")
        // The stored roles list holds exactly "Admin".
        assertEquals(listOf("Admin"), server.store.accountOf(104)?.roles)
    }

    @Test fun resetsAPasswordAndShowsTheTemporaryOne() {
        showDetail(101)
        waitFor("Reset Password")
        tap("Reset Password")
        waitFor("Temporary password:", substring = true)
        // Reads the shown text and keeps what follows the prefix. The check against the stored
        // hash proves the shown password is the one the server set.
        val shown = compose.onAllNodesWithText("Temporary password:", true).fetchSemanticsNodes().single()
            .config[SemanticsProperties.Text].single().text.substringAfter("Temporary password: ")
        assertTrue(Passwords.verify(shown, server.store.accountOf(101)!!.passwordHash))
    }

    @Test fun deletesForGoodOnlyAfterConfirming() {
        showDetail(104)
        waitFor("Delete Permanently")
        tap("Delete Permanently")
        // Cancel leaves uiState Idle, so no delete was sent.
        tap("Cancel")
        assertEquals(EmployeeUiState.Idle, vm.uiState.value)
        tap("Delete Permanently")
        // The delete is sent only after this second confirmation.
        tap("Delete")
        until { backed }
        assertNull(server.store.employees[104])
    }

    @Test fun refusedDeleteShowsTheServerReasonAndStays() {
        showDetail(101)
        waitFor("Delete Permanently")
        tap("Delete Permanently")
        tap("Delete")
        // For employee 101 the server refuses, and its reason is shown; the screen stays open and
        // the record remains.
        waitFor("deactivate the employee instead", substring = true)
        assertFalse(backed)
        assertNotNull(server.store.employees[101])
    }
}
