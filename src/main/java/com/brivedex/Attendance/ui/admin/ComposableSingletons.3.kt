package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each lambda is stored once in this object and captures nothing, so every recomposition passes
 * the same instance and parameters holding it compare equal.
 */
internal object ComposableSingletons {
    internal object AdminManualPunchScreenKt {
        val addAttendanceTitle: @Composable () -> Unit = { Text("Add Attendance", fontWeight = FontWeight.ExtraBold) }
        val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        /**
         * A null content description leaves this icon out of accessibility, so screen readers
         * announce only the accompanying label.
         */
        val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
        val searchEmployeeLabel: @Composable () -> Unit = { Text("Search employee") }
        /**
         * The RowScope receiver lets this be passed where a button expects its row content; the
         * 7dp spacer separates the 17dp icon from the text.
         */
        val copyFromAnotherDayButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(17.dp)); Spacer(Modifier.width(7.dp)); Text("Copy from another day") }
        val reasonForChangesLabel: @Composable () -> Unit = { Text("Reason for changes") }
        val shortReasonRequiredText: @Composable () -> Unit = { Text("A short reason is required when changing saved attendance.") }
        val noteOptionalLabel: @Composable () -> Unit = { Text("Note (optional)") }
        /**
         * Unlike the search icons, this one carries a description, so screen readers still
         * announce it.
         */
        val removeWorkPeriodIcon: @Composable () -> Unit = { Icon(Icons.Default.DeleteOutline, "Remove work period", Modifier.size(19.dp), tint = Color(0xFFDC2626)) }
        val addAnotherWorkPeriodButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null, Modifier.size(19.dp)); Spacer(Modifier.width(7.dp)); Text("Add another work period", fontWeight = FontWeight.Bold) }
        /**
         * A separate instance from noteOptionalLabel, so editing one text leaves the other
         * unchanged.
         */
        val noteOptionalLabelAlt: @Composable () -> Unit = { Text("Note (optional)") }
        val chooseButtonContent: @Composable RowScope.() -> Unit = { Text("Choose") }
        val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }
        val chooseTimeLabel: @Composable () -> Unit = { Text("Choose time") }
        /**
         * This repeats the Choose/Cancel pair above as separate values, so either pair can change
         * independently.
         */
        val chooseTimeButtonContent: @Composable RowScope.() -> Unit = { Text("Choose") }
        val cancelTimeButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }
        val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Close") }
        val searchEmployeeIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
        val searchEmployeeFieldLabel: @Composable () -> Unit = { Text("Search employee") }
        val useTheseTimesButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("Use These Times", fontWeight = FontWeight.Bold) }
        val changeButtonContent: @Composable RowScope.() -> Unit = { Text("Change", fontWeight = FontWeight.Bold) }
    }
}
