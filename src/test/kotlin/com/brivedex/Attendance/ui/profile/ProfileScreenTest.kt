/*
 * Exercises the profile screen's change-password dialog as the default signed-in account, against
 * the test backend. setUp signs in, turns biometrics on and composes ProfileScreen once per test,
 * and changePassword fills in and submits the dialog. Results are read both from the screen's
 * messages and from the stored password hash, which account reads again from the server's store on
 * each access.
 */
package com.brivedex.Attendance.ui.profile

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.Passwords
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var prefs: PreferenceManager
    /**
     * A getter, so each read looks up the account again and sees the hash as it stands after the
     * request.
     */
    private val account get() = server.store.accountByEmail(TestBackend.EMPLOYEE_EMAIL)!!

    @Before fun setUp() {
        server = TestBackend.start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        prefs = TestBackend.signIn(activity)
        // Turned on so the success test can check that a password change turns it off.
        prefs.biometricEnabled = true
        // The string passed in is shown by the screen; the first test asserts that it appears.
        activity.setContent { AttendanceTheme(isDark = false) { ProfileScreen(prefs, "203.0.113.7", AuthRepository(RetrofitClient.apiService)) {} } }
    }
    @After fun tearDown() = TestBackend.stop()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * confirm defaults to new. An empty value is not typed, which leaves that field blank to test
     * the form's own checks.
     */
    private fun changePassword(current: String, new: String, confirm: String = new) {
        compose.onNodeWithText("Change Password").performClick()
        listOf("Current Password" to current, "New Password" to new, "Confirm New Password" to confirm).forEach { (label, value) ->
            if (value.isNotEmpty()) compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
        }
        // The exact text Change, searched for only inside the dialog, selects the dialog's confirm
        // button.
        compose.onNode(hasText("Change") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test fun employeeSeesTheirProfileAndChangesTheirPassword() {
        // 101 is the signed-in employee's id as the profile shows it.
        compose.onNodeWithText("101").assertExists()
        compose.onNodeWithText("203.0.113.7").assertExists()
        changePassword(TestBackend.EMPLOYEE_PASSWORD, "Newpass@456")
        waitFor("Password changed.")
        // The store's hash now verifies the new password, so the server applied the change.
        assertTrue(Passwords.verify("Newpass@456", account.passwordHash))
        assertFalse(prefs.biometricEnabled)
    }

    @Test fun wrongCurrentPasswordShowsTheServersMessage() {
        changePassword("Wrong@123", "Newpass@456")
        waitFor("The current password is not correct.")
        // The old password still verifies, so the refused request left the hash unchanged.
        assertTrue(Passwords.verify(TestBackend.EMPLOYEE_PASSWORD, account.passwordHash))
    }

    @Test fun formRefusesBlankFieldsAndAMismatchedConfirmation() {
        changePassword(TestBackend.EMPLOYEE_PASSWORD, "Newpass@456", "")
        compose.onNodeWithText("Please fill in all fields.").assertExists()
        // The dialog stays open after a refused submit, so the blank confirm field can be filled
        // in and submitted again.
        compose.onNode(hasSetTextAction() and hasText("Confirm New Password")).performTextInput("Other@456")
        compose.onNode(hasText("Change") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("New passwords do not match.").assertExists()
        // Neither refusal changed the stored password.
        assertTrue(Passwords.verify(TestBackend.EMPLOYEE_PASSWORD, account.passwordHash))
    }
}
