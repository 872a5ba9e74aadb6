/*
 * Renders TrackingHealthDialog with three requirement rows inside a plain Robolectric activity,
 * then checks the header count, which action buttons appear, and that a button runs its row's
 * callback.
 */
package com.brivedex.Attendance.ui.tracking

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The tracking-health sheet with rows as MainActivity builds them. */
@RunWith(RobolectricTestRunner::class)
class TrackingHealthSheetTest {
    /**
     * An empty compose rule is used because the test builds and fills its own activity instead of
     * having the rule launch one.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun sheetShowsWhichRequirementsAreMet() {
        var turnedOn = false
        // Going by the assertions below, only the second row counts toward the header's one item,
        // and the first row's "Allow" button stays hidden while the other two rows show theirs.
        val rows = listOf(
            TrackingRequirementRow("Precise location", "Allowed", false, true, "Allow") {},
            TrackingRequirementRow("Location services", "Turned off on this device", true, false, "Turn on") { turnedOn = true },
            TrackingRequirementRow("Background location", "Tracking stops when the app is closed", false, false, "Settings") {},
        )
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AttendanceTheme(isDark = false) { TrackingHealthDialog(rows) {} } }
        compose.onNodeWithText("Tracking is off — 1 item need attention").assertExists()
        compose.onNodeWithText("Turned off on this device").assertExists()
        compose.onNodeWithText("Allow").assertDoesNotExist()
        compose.onNodeWithText("Settings").assertExists()
        // Clicking the button runs the lambda given to the second row, which is the only place
        // turnedOn becomes true.
        compose.onNodeWithText("Turn on").performClick()
        assertTrue(turnedOn)
    }
}
