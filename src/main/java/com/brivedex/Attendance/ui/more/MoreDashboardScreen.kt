/*
 * Composes a shortcuts-and-settings dashboard whose tiles, queue card and dialogs depend on the
 * caller's flags and callbacks. A list of label, icon and action triples is built on each
 * composition and laid out two tiles per row. Taps call the caller's lambdas, except Language,
 * which opens a local dialog. One nullable dialog state chooses which of four dialogs is shown,
 * and closing any of them sets it back to null. The queue dialog can hand over to the clear-queue
 * confirmation, and the logout, sync and clear actions each run their callback and close the
 * dialog.
 */
package com.brivedex.Attendance.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.automirrored.filled.FactCheck
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.TabletAndroid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.ui.theme.BrandBlue

/**
 * Names the dialog that is open; the screen holds a single nullable value of this type, so at most
 * one dialog shows at a time.
 */
private enum class MoreDialog { SIGN_OUT, LANGUAGE, QUEUE, CLEAR_QUEUE }

/**
 * The employee's home and the admin's More tab: a tile for each screen the caller offers, the
 * employee's offline queue, the notification language, the theme switch and sign-out.
 */
@Composable
fun MoreDashboardScreen(
    preferenceManager: PreferenceManager,
    isDark: Boolean,
    onLeaveClick: () -> Unit,
    onSalaryClick: () -> Unit,
    onTeamClick: () -> Unit,
    onNoticesClick: () -> Unit,
    onProfileClick: () -> Unit,
    onLogout: () -> Unit,
    onMyClassesClick: () -> Unit = {},
    onEmployeesClick: () -> Unit = {},
    onManualPunchClick: () -> Unit = {},
    onKioskClick: () -> Unit = {},
    onWorkSetupClick: () -> Unit = {},
    onBranchHolidayClick: () -> Unit = {},
    onAlarmSettingsClick: () -> Unit = {},
    onClassApprovalsClick: () -> Unit = {},
    showTabShortcuts: Boolean = false,
    isAdmin: Boolean = true,
    pendingPunchCount: Int = 0,
    onAttendanceClick: () -> Unit = {},
    onHistoryClick: () -> Unit = {},
    onRequestsClick: () -> Unit = {},
    onSyncPendingClick: () -> Unit = {},
    onClearPendingJobsClick: () -> Unit = {},
    onToggleTheme: () -> Unit = {},
) {
    // Held with remember rather than rememberSaveable, so an open dialog is not restored after a
    // configuration change recreates the screen.
    var dialog by remember { mutableStateOf<MoreDialog?>(null) }
    // The order of the adds is the order on screen. For example, an employee with showTabShortcuts
    // false gets Leave, Notices, Salary, Team, My Classes, Profile and Language: seven tiles in
    // four rows, with Language alone in the last row.
    val tiles = buildList {
        // The three tab shortcuts lead the grid only when the caller asks for them.
        if (showTabShortcuts) {
            add(Triple("Attendance", Icons.Default.Fingerprint, onAttendanceClick))
            add(Triple("History", Icons.Default.CalendarMonth, onHistoryClick))
            add(Triple("Requests", Icons.Default.Checklist, onRequestsClick))
        }
        // Leave and Notices appear only for non-admins; admins get the seven management tiles
        // below instead.
        if (!isAdmin) add(Triple("Leave", Icons.AutoMirrored.Filled.EventNote, onLeaveClick))
        if (!isAdmin) add(Triple("Notices", Icons.Default.Campaign, onNoticesClick))
        add(Triple("Salary", Icons.Default.Payments, onSalaryClick))
        add(Triple("Team", Icons.Default.Groups, onTeamClick))
        add(Triple("My Classes", Icons.Default.School, onMyClassesClick))
        add(Triple("Profile", Icons.Default.Person, onProfileClick))
        if (isAdmin) {
            add(Triple("Employees", Icons.Default.Badge, onEmployeesClick))
            add(Triple("Manual Punch", Icons.Default.EditCalendar, onManualPunchClick))
            add(Triple("Kiosk", Icons.Default.TabletAndroid, onKioskClick))
            add(Triple("Work Setup", Icons.Default.Schedule, onWorkSetupClick))
            add(Triple("Branch Holidays", Icons.Default.BeachAccess, onBranchHolidayClick))
            add(Triple("Alarm Settings", Icons.Default.Alarm, onAlarmSettingsClick))
            add(Triple("Class Approvals", Icons.AutoMirrored.Filled.FactCheck, onClassApprovalsClick))
        }
        // Language is the one tile whose action stays inside this screen: it opens the language
        // dialog instead of calling out.
        add(Triple("Language", Icons.Default.Language, { dialog = MoreDialog.LANGUAGE }))
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Falls back to the email, then to an empty string when neither value is stored,
                // so Text never receives null.
                Text(preferenceManager.userName ?: preferenceManager.userEmail.orEmpty(), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                // listOfNotNull drops a missing company or branch, so a single value shows without
                // a dangling separator, and with both missing the line is empty.
                Text(listOfNotNull(preferenceManager.companyName, preferenceManager.branchName).joinToString(" · "), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            IconButton(onClick = onToggleTheme) {
                // The icon shows the theme a tap switches to: a sun while dark, a moon while
                // light.
                Icon(if (isDark) Icons.Default.LightMode else Icons.Default.DarkMode, contentDescription = if (isDark) "Light theme" else "Dark theme")
            }
        }
        // The queue card is composed only for non-admins; a tap anywhere on it opens the queue
        // dialog.
        if (!isAdmin) {
            Surface(color = BrandBlue, shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().clickable { dialog = MoreDialog.QUEUE }) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Offline Queue", color = Color.White, fontWeight = FontWeight.Bold)
                        // The plural ending is dropped only for a count of one: 0 gives "0 pending
                        // punches" and 1 gives "1 pending punch".
                        Text("$pendingPunchCount pending punch${if (pendingPunchCount == 1) "" else "es"}", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                    }
                    Surface(color = Color.White.copy(alpha = 0.2f), shape = RoundedCornerShape(50), content = openRowLambda)
                }
            }
        }
        // chunked(2) produces rows of two tiles; when the count is odd, the last row holds one.
        tiles.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { (label, icon, onClick) -> MoreTile(label, icon, onClick, Modifier.weight(1f)) }
                // The equal-weight spacer keeps a lone last tile at half width instead of
                // stretching it across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        Card(onClick = { dialog = MoreDialog.SIGN_OUT }, modifier = Modifier.fillMaxWidth(), content = signOutRowContent)
    }

    // A shared dismiss action: clearing the state removes whichever dialog is showing on the next
    // composition.
    val close = { dialog = null }
    // Each AlertDialog opens in its own window above the Column, so composing it after the Column
    // does not affect the layout.
    when (dialog) {
        // Confirming clears the dialog before calling onLogout, so the dialog is already gone when
        // the caller acts.
        MoreDialog.SIGN_OUT -> AlertDialog(
            onDismissRequest = close, icon = signOutIconLambda, title = signOutTextLambda, text = signOutConfirmTextLambda,
            confirmButton = { TextButton(onClick = { dialog = null; onLogout() }, content = signOutTextButtonLambda) },
            dismissButton = { TextButton(onClick = close, content = cancelTextButtonLambda) },
        )
        MoreDialog.LANGUAGE -> {
            // A local copy of the stored language makes the radio buttons redraw on tap. Because
            // it is remembered inside this branch, each reopening of the dialog reads the stored
            // value again.
            var language by remember { mutableStateOf(preferenceManager.appLanguage) }
            AlertDialog(
                onDismissRequest = close, icon = languageIconLambda, title = notificationLanguageTextLambda,
                text = {
                    Column {
                        // Tapping an option row writes its code to preferenceManager.appLanguage
                        // at once and updates the local copy; Close only dismisses, so there is no
                        // separate save step.
                        listOf("bn" to "বাংলা", "en" to "English").forEach { (code, name) ->
                            Row(Modifier.fillMaxWidth().clickable { preferenceManager.appLanguage = code; language = code }, verticalAlignment = Alignment.CenterVertically) {
                                // With onClick = null the row's clickable handles the tap, so the
                                // whole row acts as one target.
                                RadioButton(selected = language == code, onClick = null, modifier = Modifier.padding(12.dp))
                                Text(name)
                            }
                        }
                    }
                },
                confirmButton = { TextButton(onClick = close, content = closeTextButtonLambda) },
            )
        }
        // Sync Now calls the caller's sync and then closes, while the clear action moves to a
        // confirmation dialog instead of clearing at once.
        MoreDialog.QUEUE -> AlertDialog(
            onDismissRequest = close, title = offlineQueueTextLambda,
            text = { Text("$pendingPunchCount punch${if (pendingPunchCount == 1) "" else "es"} waiting to be sent to the server.") },
            confirmButton = { Button(onClick = { onSyncPendingClick(); dialog = null }, content = syncNowButtonLambda) },
            dismissButton = {
                Row {
                    // Setting the state to CLEAR_QUEUE replaces this dialog with the confirmation
                    // in one step.
                    TextButton(onClick = { dialog = MoreDialog.CLEAR_QUEUE }, content = clearQueueTextButtonLambda)
                    TextButton(onClick = close, content = closeDialogButtonLambda)
                }
            },
        )
        // The clear happens only through this second confirmation; Cancel closes without calling
        // onClearPendingJobsClick.
        MoreDialog.CLEAR_QUEUE -> AlertDialog(
            onDismissRequest = close, icon = deleteIconLambda, title = clearOfflineQueueTextLambda,
            text = { Text("Punches not yet sent are removed from this device.") },
            confirmButton = { TextButton(onClick = { onClearPendingJobsClick(); dialog = null }, content = clearQueueButtonLambda) },
            dismissButton = { TextButton(onClick = close, content = cancelDialogButtonLambda) },
        )
        // No dialog is open, so nothing is composed.
        null -> Unit
    }
}

/**
 * A clickable card with the icon above the label; the caller's modifier carries the row weight, so
 * tiles in a row share its width equally.
 */
@Composable
private fun MoreTile(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier) {
    Card(onClick = onClick, modifier = modifier) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            // contentDescription is null because the label next to the icon already names the
            // tile.
            Icon(icon, contentDescription = null, tint = BrandBlue, modifier = Modifier.size(26.dp))
            Text(label, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp))
        }
    }
}
