/*
 * Drives MainActivity under Robolectric against a test backend started for each test. It covers
 * sign-in, every employee and admin screen, theme and language persistence, permission onboarding
 * order, the tracking health sheet and logout. Setup starts the backend, installs the in-memory
 * key store and the test WorkManager, and only then builds the activity. Compose screens are found
 * by text and semantics, with waits of up to 20 seconds. Framework AlertDialogs are driven through
 * Robolectric's dialog shadow and a main-looper idle.
 */
package com.brivedex.Attendance

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.testing.InMemoryAndroidKeyStore
import com.brivedex.Attendance.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.Punch
import stubs.server.StubServer
import java.time.LocalDate
import java.time.LocalDateTime

/** The app as the manifest starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule, because Robolectric launches the activity; the rule only finds and drives
     * nodes in the composition that is showing.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var app: ActivityController<MainActivity>
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * A new PreferenceManager on each read, so assertions see what the app has just written.
     */
    private val prefs get() = PreferenceManager(context)

    @Before fun setUp() {
        server = TestBackend.start()
        InMemoryAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Built last because the activity reaches the backend, the key store and WorkManager as
        // soon as it starts.
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    @After fun tearDown() = TestBackend.stop()

    /**
     * Matches by substring, so "Worked" also matches a longer line that contains it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once 20 seconds pass without the condition holding, and that throw is what
     * fails the test.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000, condition)
    private fun waitFor(text: String) = waitFor { shown(text) }
    /**
     * Requires the Tab role, so a title or tile with the same text is never picked instead of the
     * bottom-bar tab.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
    /**
     * Only clickable text inside a scrollable container matches, and it is scrolled into view
     * before the click, so tiles further down the list can be reached.
     */
    private fun tile(label: String) = compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()
    private fun dialogButton(label: String) = compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    /**
     * Runs every queued main-looper task, so a dialog click or permission result has taken effect
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Reads the AlertDialog's title view; without one, toString turns the null into the text
     * "null".
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()
    private fun AlertDialog.press(button: Int) { getButton(button).performClick(); idle() }

    private fun signIn(email: String, password: String) {
        waitFor("Sign In")
        compose.onNode(hasSetTextAction() and hasText("Email Address")).performTextReplacement(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
        // The fields are found by their label text; performTextReplacement clears any earlier
        // input, so signing in again after a failed attempt works.
        compose.onNode(hasText("Sign In") and hasClickAction()).performClick()
    }
    private fun signInEmployee(answerPrompts: Boolean = true) {
        signIn(TestBackend.EMPLOYEE_EMAIL, TestBackend.EMPLOYEE_PASSWORD)
        // "Offline Queue" appears only on the employee home screen, so it marks a finished
        // sign-in. Dismissing every shown dialog clears the first-run prompts; tests of those
        // prompts pass false to keep them.
        waitFor("Offline Queue")
        if (answerPrompts) ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    }

    @Test fun startsOnTheLoginScreen() {
        waitFor("Sign In")
        assertTrue(shown("Email Address"))
        assertFalse(shown("Home"))
    }

    @Test fun employeeSignsInAndLandsOnHome() {
        signIn(TestBackend.EMPLOYEE_EMAIL, "wrong-password")
        // The error appears on the same form, which signInEmployee then fills again.
        waitFor("Invalid email or password.")
        signInEmployee()
        tab("Home").assertIsSelected()
        assertEquals("bina@example.com", prefs.userEmail)
    }

    @Test fun adminSignsInAndLandsOnTheDashboard() {
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        waitFor("Pending approvals")
        tab("Dashboard").assertIsSelected()
    }

    @Test fun employeeTabsAndHomeEntriesOpenEveryScreen() {
        signInEmployee()
        // Each tab maps to text that only its screen shows.
        mapOf("Attendance" to "Swipe right to punch", "History" to "Worked", "Requests" to "My Requests", "Home" to "Offline Queue")
            .forEach { (label, marker) -> tab(label).performClick(); waitFor(marker) }
        mapOf(
            "Leave" to "No leave applications yet.", "Notices" to "No notices yet.", "Salary" to "Salary Slips",
            "Team" to "Team attendance", "My Classes" to "No classes recorded", "Profile" to "Change Password",
        ).forEach { (label, marker) ->
            // Leaving the Home tab closes the screen opened from it.
            tab("Attendance").performClick(); tab("Home").performClick()
            tile(label)
            // The marker must show and the home tile list must be gone, which proves the tile
            // opened a screen in place of Home.
            waitFor { shown(marker) && !shown("Sign Out") }
        }
        tab("Attendance").performClick(); tab("Home").performClick()
        // Offline Queue and Language open dialogs rather than screens, so each is closed before
        // the next tile is tapped; the Attendance tile switches tabs instead.
        tile("Offline Queue"); waitFor("Sync Now"); dialogButton("Close")
        tile("Language"); waitFor("Notification language"); dialogButton("Close")
        tile("Attendance"); tab("Attendance").assertIsSelected()
    }

    @Test fun adminTabsAndMoreEntriesOpenEveryScreen() {
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        waitFor("Pending approvals")
        tab("Pending").performClick(); waitFor("Pending Approvals")
        tab("Dashboard").performClick()
        // Screens of their own (no bottom bar) are left with Back.
        fun routeOpens(marker: String) { waitFor { shown(marker) && !shown("More") }; app.get().onBackPressedDispatcher.onBackPressed(); waitFor("More") }
        compose.onNode(hasText("Pending approvals") and hasClickAction()).performClick(); routeOpens("Pending Approvals")
        // The dashboard reloads on return and can drop the branch found by the scroll; scroll again then.
        waitFor { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("North Branch"))
            // The scroll and click are retried together inside runCatching until one pass
            // succeeds.
            compose.onNode(hasText("North Branch") and hasClickAction()).performClick() }.isSuccess }
        routeOpens("Search staff")
        mapOf(
            "Team" to "Team attendance", "My Classes" to "No classes recorded", "Profile" to "Change Password",
            "Employees" to "Select Branch", "Manual Punch" to "Search employee", "Work Setup" to "Set up your team's work",
            "Branch Holidays" to "Holidays", "Alarm Settings" to "Alarm Settings", "Class Approvals" to "Class Approvals",
            "Salary" to "Salary Management", "Kiosk" to "Kiosk Mode",
        ).forEach { (label, marker) ->
            tab("Dashboard").performClick(); tab("More").performClick()
            tile(label)
            // Only Salary and Kiosk leave the bottom bar, so they alone go through routeOpens and
            // Back.
            if (label == "Salary" || label == "Kiosk") routeOpens(marker) else waitFor { shown(marker) && !shown("Sign Out") }
        }
    }

    @Test fun themeToggleSwitchesAndIsKept() {
        signInEmployee()
        compose.onNode(hasContentDescription("Dark theme")).performClick()
        // The toggle's description flips from "Dark theme" to "Light theme" once dark mode is on.
        // The recreate checks that the stored choice is applied again at startup.
        waitFor { compose.onAllNodes(hasContentDescription("Light theme")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(prefs.isDarkTheme)
        app.recreate()
        waitFor { compose.onAllNodes(hasContentDescription("Light theme")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Light theme")).performClick()
        waitFor { !prefs.isDarkTheme }
    }

    @Test fun languagePickerShowsOnceAndItsChoiceIsKept() {
        signInEmployee(answerPrompts = false)
        val picker = latestDialog()
        assertTrue(picker.title(), picker.title().startsWith("Choose notification language"))
        // Declining still records a choice, so the picker must not return.
        picker.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs.hasAppLanguageSelection)
        // The prompt that follows the picker is declined too, so no dialog is open during the
        // recreate.
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        app.recreate()
        idle()
        // Across both activity instances the picker was shown exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().count { (it as? AlertDialog)?.title()?.startsWith("Choose notification language") == true })
    }

    @Test fun permissionOnboardingAsksOnceInOrder() {
        signInEmployee(answerPrompts = false)
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        val intro = latestDialog()
        assertEquals("App permission setup", intro.title())
        intro.press(DialogInterface.BUTTON_POSITIVE)
        // The permissions must be asked one at a time in this order. Each grant is set on the
        // shadow application, and the result callback is called by hand so the app moves on to the
        // next request.
        for (permission in listOf(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.POST_NOTIFICATIONS)) {
            val request = shadowOf(app.get()).lastRequestedPermission
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            shadowOf(app.get().application).grantPermissions(permission)
            @Suppress("DEPRECATION")
            app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            idle()
        }
        assertTrue(prefs.permissionOnboardingCompleted)
        // Only dialogs shown after the recreate are checked, by dropping the ones already counted.
        val dialogs = ShadowDialog.getShownDialogs().size
        app.recreate()
        idle()
        assertNull(shadowOf(app.get()).lastRequestedPermission)
        assertTrue(ShadowDialog.getShownDialogs().drop(dialogs).none { (it as? AlertDialog)?.title() == "App permission setup" })
    }

    @Test fun trackedEmployeeOpensTheTrackingHealthSheet() {
        // Employee 101 is given live tracking and a punch-in for today, while no tracking runs in
        // the test, so the home screen shows the warning.
        server.store.employees.getValue(101).liveTracking = true
        val punchIn = Punch(server.store.nextId("punch"), 101, LocalDate.now(), LocalDateTime.now(), "IN")
        server.store.punches[punchIn.id] = punchIn
        signInEmployee()
        waitFor("Tracking is not running")
        compose.onNode(hasText("Tracking is not running")).performClick()
        waitFor("Precise location")
        assertTrue(shown("Location services") && shown("Notifications"))
    }

    @Test fun logoutRevokesTheSessionAndReturnsToLogin() {
        signInEmployee()
        // Read before sign-out, since logout clears the stored tokens.
        val refreshToken = prefs.refreshToken!!
        tile("Sign Out")
        dialogButton("Sign Out")
        waitFor("Sign In")
        assertNull(prefs.authToken)
        // Polled rather than checked once, so the server has time to drop the session after the
        // login screen appears.
        waitFor { server.store.sessionForRefresh(refreshToken) == null }
    }
}
