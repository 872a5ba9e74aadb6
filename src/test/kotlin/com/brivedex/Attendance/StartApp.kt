/*
 * A single Robolectric test run as a launcher. It signs in as each role in turn, opens every tab,
 * saves a screenshot after each one, and signs out before the next role. Native graphics mode lets
 * drawing the decor view into a bitmap give real pixels. The fixed screen qualifier gives every
 * image the same size.
 */
package com.brivedex.Attendance

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.brivedex.Attendance.testing.InMemoryAndroidKeyStore
import com.brivedex.Attendance.testing.TestBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): starts the stand-in server, launches AttendanceApplication and
 * MainActivity as the manifest does, with the base-URL setting pointed at the server, and writes a
 * PNG of each screen it shows to the build folder (target/start-*.png): the login screen, then each
 * tab for an employee and for an admin. Not named *Test, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TestBackend.start()
        InMemoryAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Falls back to a relative "target" folder when the build.dir property is not set.
        val out = File(System.getProperty("build.dir") ?: "target")
        var shot = 0
        // Waits for Compose to settle, then draws the whole window at its laid-out size. The
        // counter gives names such as start-01-login.png and then
        // start-02-employee-attendance.png.
        fun snap(name: String) {
            compose.waitForIdle()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(out, "start-%02d-%s.png".format(++shot, name))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Wrote ${file.absolutePath}")
        }
        // Matches the exact text, unlike a substring search, so "Sign In" is not found inside a
        // longer label.
        fun waitFor(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

        waitFor("Sign In")
        snap("login")
        for ((who, login) in listOf(
            "employee" to (TestBackend.EMPLOYEE_EMAIL to TestBackend.EMPLOYEE_PASSWORD),
            "admin" to (TestBackend.ADMIN_EMAIL to TestBackend.ADMIN_PASSWORD),
        )) {
            // performTextInput adds to what the field holds, so each pass relies on the login form
            // starting empty.
            compose.onNode(hasSetTextAction() and hasText("Email Address")).performTextInput(login.first)
            compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(login.second)
            compose.onNode(hasText("Sign In") and hasClickAction()).performClick()
            // Each list ends with the tab the role lands on. Waiting for that label shows the bar
            // is ready, and visiting it last leaves the loop on the landing tab.
            val tabs = if (who == "admin") listOf("Pending", "More", "Dashboard") else listOf("Attendance", "History", "Requests", "Home")
            waitFor(tabs.last())
            // The first-run prompts (language, permissions) are dialogs of their own, not part of a tab.
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            for (tab in tabs) {
                compose.onNode(hasText(tab) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
                snap("$who-${tab.lowercase()}")
            }
            // The admin's Sign Out tile sits under More, while the employee's is on Home, where
            // the loop already ended.
            if (who == "admin") compose.onNode(hasText("More") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
            compose.onNode(hasText("Sign Out") and hasClickAction()).performClick()
            // The second click confirms sign-out in the dialog.
            compose.onNode(hasText("Sign Out") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            waitFor("Sign In")
        }
        TestBackend.stop()
    }
}
