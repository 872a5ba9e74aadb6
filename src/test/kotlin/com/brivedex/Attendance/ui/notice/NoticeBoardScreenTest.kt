/*
 * Renders NoticeBoardScreen alone in the light theme with nothing seeded and checks that its
 * empty-state text appears.
 */
package com.brivedex.Attendance.ui.notice

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticeBoardScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun showsItsEmptyState() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The screen takes no arguments, so no backend or preferences are set up.
        activity.setContent { AttendanceTheme(isDark = false) { NoticeBoardScreen() } }
        compose.onNodeWithText("No notices yet.").assertExists()
    }
}
