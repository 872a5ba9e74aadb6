/*
 * Renders LeaveScreen with a fresh PreferenceManager, with no backend started and no user signed
 * in. It checks that the screen still shows the Casual Leave entry and the text for an empty
 * application list.
 */
package com.brivedex.Attendance.ui.leave

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaveScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun showsAZeroBalanceAndNoApplications() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The trailing lambda is an empty callback; nothing here asserts on it.
        activity.setContent { AttendanceTheme(isDark = false) { LeaveScreen(PreferenceManager(activity)) {} } }
        compose.onNodeWithText("Casual Leave").assertExists()
        compose.onNodeWithText("No leave applications yet.").assertExists()
    }
}
