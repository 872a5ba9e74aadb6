package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.BrandOrange

/**
 * Each slot lambda is a top-level val, so every recomposition receives the same instance instead
 * of a fresh lambda. RowScope receivers match the content slot of Material 3 buttons.
 */
private val DiscardButtonLabel: @Composable RowScope.() -> Unit = { Text("Discard") }

private val KeepEditingButtonLabel: @Composable RowScope.() -> Unit = { Text("Keep editing") }

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it; the
 * adjacent title carries the meaning.
 */
private val BrandWarningIcon: @Composable () -> Unit = { Icon(Icons.Default.Warning, contentDescription = null, tint = BrandOrange) }

private val DiscardChangesTitle: @Composable () -> Unit = { Text("Discard changes?") }

private val UnsavedChangesMessage: @Composable () -> Unit = { Text("Your unsaved work-week changes will be lost.") }

private val EmployeeWorkWeekTitle: @Composable () -> Unit = { Text("Employee Work Week", fontWeight = FontWeight.ExtraBold) }

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it always points toward the start
 * edge.
 */
private val BackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

private val RefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh employees") }

/**
 * Items in a lazy list get unbounded height, so a fixed 180dp box gives the spinner a definite
 * area to center in.
 */
private val LoadingIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

private val SearchPlaceholderText: @Composable () -> Unit = { Text("Search by name, phone or branch") }

/**
 * Decorative only; the placeholder text already describes the field.
 */
private val SearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

private val ClearIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Clear") }

private val ContinueToWorkDaysButtonLabel: @Composable RowScope.() -> Unit = { Text("Continue to work days") }

private val ChooseScheduleButtonLabel: @Composable RowScope.() -> Unit = { Text("Choose schedule", fontSize = 12.sp) }

/**
 * The 16dp icon and 5dp spacer sit before the 12sp label, keeping this button compact beside the
 * schedule button.
 */
private val CopyEmployeeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(5.dp))
    Text("Copy employee", fontSize = 12.sp)
}

private val ReviewWorkWeekButtonLabel: @Composable RowScope.() -> Unit = { Text("Review work week") }

private val EditWorkDaysButtonLabel: @Composable RowScope.() -> Unit = { Text("Edit work days") }

private val NoteOptionalLabel: @Composable () -> Unit = { Text("Note (optional)") }

private val ChooseButtonLabel: @Composable RowScope.() -> Unit = { Text("Choose") }

private val CancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

private val ChooseWorkScheduleTitle: @Composable () -> Unit = { Text("Choose work schedule") }

private val SearchSchedulesPlaceholder: @Composable () -> Unit = { Text("Search schedules") }

private val SearchSchedulesIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

private val NoScheduleMatchedItem: @Composable LazyItemScope.() -> Unit = {
    Text("No schedule matched your search.")
}

/**
 * Renders nothing, for slots that require content but should stay empty.
 */
private val emptyContentA: @Composable () -> Unit = { }

private val CloseButtonLabel: @Composable RowScope.() -> Unit = { Text("Close") }

private val CopyWorkWeekTitle: @Composable () -> Unit = { Text("Copy work week") }

private val emptyContentB: @Composable () -> Unit = { }

private val CancelCopyButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

private val SearchEmployeePlaceholder: @Composable () -> Unit = { Text("Search employee") }

private val SearchEmployeeIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
