/*
 * Lists work schedules and lets an admin create, edit, copy and delete them through the
 * repository. loadSchedules fills the shared response state, and the screen reloads it 250 ms
 * after the search text or usage filter stops changing. A non-null editor config swaps the list
 * for the full-screen ScheduleEditor. The editor's save goes either straight to create or update,
 * or, when an in-use schedule's hours change, first through an impact dialog. The impact and
 * delete dialogs are drawn after the if/else, so they sit over whichever view is showing.
 * scheduleWorkingMinutes supplies the editor's live working-time figure, and WorkScheduleCard
 * draws one schedule.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.data.model.AdminScheduleItem
import com.brivedex.Attendance.data.model.AdminScheduleListResponse
import com.brivedex.Attendance.data.model.AdminScheduleUpsertRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.theme.brandOrange
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.darkSurface
import com.brivedex.Attendance.ui.theme.lightBackground

import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Two-digit 24-hour time, such as 09:05 or 18:00. It is used both for the editor's button labels
 * and for the timeIn/timeOut strings sent in the request.
 */
private val hourMinute = DateTimeFormatter.ofPattern("HH:mm")
/**
 * These are the preset break lengths in minutes. Any other saved value opens the editor in
 * custom-break mode.
 */
private val breakOptions = listOf(0, 30, 45, 60)

/**
 * Work schedules: search, filter by use, create, edit (reviewing the impact when employees use the
 * schedule), copy and delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScheduleManagementScreen(adminRepository: AdminRepository, isDark: Boolean, onBack: () -> Unit) {
    // The scope belongs to this composition, so loads and saves launched in it are cancelled when
    // the screen leaves.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(false) }
    val screenError = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    val usageFilter = remember { mutableStateOf("") }
    val response = remember { mutableStateOf<AdminScheduleListResponse?>(null) }
    // While this is non-null, the editor replaces the whole list Scaffold.
    val editor = remember { mutableStateOf<ScheduleEditorConfig?>(null) }
    // While this is non-null, the delete confirmation dialog is shown.
    val deleteTarget = remember { mutableStateOf<AdminScheduleItem?>(null) }
    // Holds a save that is waiting for the admin to accept its effect on employees who use the
    // schedule.
    val impact = remember { mutableStateOf<PendingScheduleImpact?>(null) }
    // While true, both the editor's save button and the impact dialog's confirm button are
    // disabled, which blocks a second request.
    var saving by remember { mutableStateOf(false) }
    // Bundles the shared states so every refresh path triggers the same load.
    val reload = { loadSchedules(scope, adminRepository, loading, screenError, search, usageFilter, response) }
    // A change to either key cancels the running effect, delay included, so a burst of typing
    // causes one load 250 ms after the last keystroke. The first composition also runs it, which
    // gives the initial load.
    LaunchedEffect(search.value, usageFilter.value) { delay(250); reload() }
    // Every save path, direct or after the impact dialog, ends here.
    val save: (AdminScheduleUpsertRequest) -> Unit = { request ->
        scope.launch {
            saving = true
            // An id of 0 means the schedule is new, so it is created; any other id updates that
            // schedule.
            val result = if (request.id == 0L) adminRepository.createSchedule(request) else adminRepository.updateSchedule(request.id, request)
            saving = false
            // The impact dialog closes on every outcome. After an error, the editor stays open
            // with its input intact.
            impact.value = null
            when (result) {
                is NetworkResult.Success -> {
                    // The editor closes only on success. An error leaves it open, and the snackbar
                    // is the same host the editor's Scaffold shows.
                    editor.value = null
                    reload()
                    // If the server returns a blank message, the default text is shown instead.
                    snackbar.showSnackbar(result.data.message.ifBlank { "Work schedule saved." })
                }
                is NetworkResult.Error -> snackbar.showSnackbar(result.message)
                else -> Unit
            }
        }
    }

    // Reading the state into a local lets the null check smart-cast, and the onSave lambda keeps
    // this config.
    val config = editor.value
    if (config != null) {
        ScheduleEditor(config, isDark, saving, snackbar, onClose = { editor.value = null }) { request ->
            val original = config.original
            // The new strings are compared with the original's strings. A rename alone leaves
            // changesHours false and saves directly.
            val changesHours = original != null && (request.timeIn != original.timeIn || request.timeOut != original.timeOut || request.tiffinMinutes != original.tiffinMinutes)
            // The non-null assertion cannot throw, because changesHours is false whenever original
            // is null. Copies and new schedules (id 0) always skip the dialog.
            if (request.id != 0L && changesHours && original!!.affectedEmployeeCount > 0) impact.value = PendingScheduleImpact(original, request) else save(request)
        }
    } else Scaffold(
        topBar = {
            TopAppBar(
                title = ScheduleSingletons.screenTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ScheduleSingletons.backIcon) },
                actions = { IconButton(onClick = { reload() }, content = ScheduleSingletons.refreshIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (isDark) darkBackground else lightBackground
    ) { padding ->
        val data = response.value
        // A null response before the first load gives an empty list.
        val list = data?.items.orEmpty()
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Button(onClick = { editor.value = ScheduleEditorConfig() }, Modifier.fillMaxWidth(), content = ScheduleSingletons.addScheduleButtonContent) }
            item {
                OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = ScheduleSingletons.searchPlaceholder, leadingIcon = ScheduleSingletons.searchIcon,
                    trailingIcon = { if (search.value.isNotEmpty()) IconButton(onClick = { search.value = "" }, content = ScheduleSingletons.clearSearchIcon) })
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The empty value means no usage filter, because loadSchedules sends a blank
                    // filter as null. The counts come from the last successful response and show 0
                    // before one arrives.
                    listOf("" to "All ${data?.totalCount ?: 0}", "USED" to "In use ${data?.usedCount ?: 0}", "UNUSED" to "Unused ${data?.unusedCount ?: 0}").forEach { (value, text) ->
                        FilterChip(selected = usageFilter.value == value, onClick = { usageFilter.value = value }, label = { Text(text) })
                    }
                }
            }
            when {
                // The loading row appears only when there is nothing to show. A reload over an
                // existing list keeps the list visible.
                loading.value && list.isEmpty() -> item(content = ScheduleSingletons.loadingItem)
                // This branch comes before the list branch, so an error hides the list that failed
                // loads keep in response.
                screenError.value != null -> item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        Text(screenError.value.orEmpty())
                        OutlinedButton(onClick = { reload() }, content = ScheduleSingletons.tryAgainButtonContent)
                    }
                }
                // Reached once a load has finished without an error and without matches.
                list.isEmpty() -> item { Text("No work schedules found.", Modifier.padding(16.dp)) }
                else -> items(list.size, ItemKeyFunction({ it.id }, list), ItemContentTypeFunction(NullItemContentType, list)) {
                    // Row keys come from each schedule's id, so row state follows a schedule when
                    // the list order changes.
                    ScheduleItemContent(list, isDark, editor, deleteTarget)(this, it)
                }
            }
        }
    }

    // impact is set only from the editor's save path, so this dialog always overlays the editor.
    impact.value?.let { pending ->
        AlertDialog(
            onDismissRequest = { impact.value = null },
            icon = ScheduleSingletons.impactWarningIcon,
            title = ScheduleSingletons.impactTitle,
            text = {
                Text("${pending.schedule.name} is used by ${pending.schedule.affectedEmployeeCount} employee(s) " +
                    "(${pending.schedule.defaultEmployeeCount} by default, ${pending.schedule.activeRuleCount} by work-week rules). " +
                    "New work hours apply to their attendance from now on. To keep theirs, create a separate schedule instead.")
            },
            confirmButton = { TextButton(onClick = { save(pending.request.copy(confirmImpact = true)) }, enabled = !saving, content = ScheduleSingletons.updateWorkHoursLabel) },
            dismissButton = {
                Row {
                    // Only duplicate is flipped, and the editor's fields are remembered against
                    // original, so the edited values and name stay as they are. creating becomes
                    // true, so the next save sends id 0 and no expectedVersion, which creates a
                    // new schedule.
                    TextButton(onClick = { impact.value = null; editor.value = editor.value?.copy(duplicate = true) }, content = ScheduleSingletons.createSeparateLabel)
                    // Cancelling returns to the editor with all edits kept.
                    TextButton(onClick = { impact.value = null }, content = ScheduleSingletons.impactCancelLabel)
                }
            }
        )
    }
    // The delete runs in the screen's scope. Every piece of state it may need to reset or reload
    // is passed along with it.
    deleteTarget.value?.let { schedule ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            icon = ScheduleSingletons.deleteDialogIcon,
            title = ScheduleSingletons.deleteDialogTitle,
            text = { Text("${schedule.name} will be removed for good.") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { deleteScheduleAndReload(adminRepository, schedule, snackbar, deleteTarget, scope, loading, screenError, search, usageFilter, response) }
                }, content = ScheduleSingletons.deleteLabel)
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }, content = ScheduleSingletons.keepItLabel) }
        )
    }
}

/**
 * Loads the schedules matching the search and usage filter into [response], in [scope]; a failure
 * keeps the earlier list and sets [screenError].
 */
fun loadSchedules(
    scope: CoroutineScope, adminRepository: AdminRepository, loading: MutableState<Boolean>, screenError: MutableState<String?>,
    search: MutableState<String>, usageFilter: MutableState<String>, response: MutableState<AdminScheduleListResponse?>
) {
    // Each call launches its own coroutine, and an earlier load is not cancelled when a new one
    // starts.
    scope.launch {
        loading.value = true
        // The search is trimmed. A blank search or filter is sent as null, so the "All" chip
        // requests every schedule.
        when (val result = adminRepository.getSchedules(search = search.value.trim().ifBlank { null }, usage = usageFilter.value.ifBlank { null })) {
            is NetworkResult.Success -> { response.value = result.data; screenError.value = null }
            is NetworkResult.Error -> screenError.value = result.message
            else -> Unit
        }
        // This runs after both the success and error branches, so the spinner clears either way.
        loading.value = false
    }
}

/** Minutes worked from [timeIn] to [timeOut] less the break; an end at or before the start falls on the next day. */
private fun scheduleWorkingMinutes(timeIn: LocalTime, timeOut: LocalTime, breakMinutes: Int): Int {
    // Duration.between is negative when timeOut is earlier in the day. For example, 22:00 to 06:00
    // gives -960.
    val span = Duration.between(timeIn, timeOut).toMinutes().toInt()
    // -960 + 1440 = 480, minus a 30-minute break, gives 450. Equal times count as a full 24 hours.
    // A day shift from 09:00 to 18:00 with a 60-minute break gives 540 - 60 = 480.
    return (if (span <= 0) span + 24 * 60 else span) - breakMinutes
}

/**
 * Shows one schedule. The overnight badge appears only when the server marks the schedule
 * overnight.
 */
@Composable
fun WorkScheduleCard(schedule: AdminScheduleItem, isDark: Boolean, onEdit: () -> Unit, onDuplicate: () -> Unit, onDelete: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = if (isDark) darkSurface else Color.White) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(schedule.name, Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                if (schedule.isOvernight) Surface(shape = RoundedCornerShape(50), color = brandOrange.copy(alpha = 0.12f), content = ScheduleSingletons.overnightLabel)
            }
            // The times and workingHours are shown exactly as the server sent them and are not
            // recomputed here.
            Text("${schedule.timeIn} – ${schedule.timeOut} · ${schedule.workingHours} h work · ${schedule.tiffinMinutes} min break")
            // The wording depends on totalUsageCount, while the number shown is
            // affectedEmployeeCount.
            Text(if (schedule.totalUsageCount > 0) "Used by ${schedule.affectedEmployeeCount} employee(s)" else "Not used yet", fontSize = 13.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onEdit, content = ScheduleSingletons.editButtonContent)
                TextButton(onClick = onDuplicate, content = ScheduleSingletons.copyButtonContent)
                Spacer(Modifier.weight(1f))
                // Delete is disabled when canDelete is false, and the reason, if any, is printed
                // below.
                IconButton(onClick = onDelete, enabled = schedule.canDelete, content = ScheduleSingletons.deleteIcon)
            }
            schedule.deleteBlockReason?.let { Text(it, fontSize = 12.sp) }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleEditor(
    config: ScheduleEditorConfig, isDark: Boolean, saving: Boolean, snackbar: SnackbarHostState, onClose: () -> Unit, onSave: (AdminScheduleUpsertRequest) -> Unit
) {
    val original = config.original
    // Each field is keyed on original alone, so it resets only when another schedule is passed in,
    // not when duplicate flips. A copy of "Day shift" starts as "Day shift (Copy)". A new schedule
    // starts empty, 09:00 to 18:00, with a 60-minute break.
    var name by remember(original) { mutableStateOf(original?.let { if (config.duplicate) "${it.name} (Copy)" else it.name }.orEmpty()) }
    var timeIn by remember(original) { mutableStateOf(original?.let { LocalTime.parse(it.timeIn) } ?: LocalTime.of(9, 0)) }
    var timeOut by remember(original) { mutableStateOf(original?.let { LocalTime.parse(it.timeOut) } ?: LocalTime.of(18, 0)) }
    var breakText by remember(original) { mutableStateOf((original?.tiffinMinutes ?: 60).toString()) }
    // A saved break of, for example, 20 minutes is not a preset, so the custom field opens showing
    // 20.
    var custom by remember(original) { mutableStateOf(original != null && original.tiffinMinutes !in breakOptions) }
    var dirty by remember(original) { mutableStateOf(false) }
    // null means no time dialog, true means picking the start, and false means picking the end.
    var picking by remember { mutableStateOf<Boolean?>(null) }
    var confirmDiscard by remember { mutableStateOf(false) }
    // creating drives the title, the button label, the id of 0 and the missing expectedVersion.
    val creating = original == null || config.duplicate
    // Empty text, or digits too long for an Int, counts as a 0-minute break.
    val breakMinutes = breakText.toIntOrNull() ?: 0
    val minutes = scheduleWorkingMinutes(timeIn, timeOut, breakMinutes)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (creating) "New work schedule" else "Edit work schedule", fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { IconButton(onClick = { if (dirty) confirmDiscard = true else onClose() }, content = ScheduleSingletons.closeIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (isDark) darkBackground else lightBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Any edit sets dirty, which makes the close icon ask before discarding.
            OutlinedTextField(name, { name = it; dirty = true }, Modifier.fillMaxWidth(), singleLine = true,
                label = ScheduleSingletons.nameLabel, placeholder = ScheduleSingletons.namePlaceholder)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = { picking = true }, Modifier.weight(1f)) { Text("Start ${timeIn.format(hourMinute)}") }
                OutlinedButton(onClick = { picking = false }, Modifier.weight(1f)) { Text("End ${timeOut.format(hourMinute)}") }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A preset chip shows as selected only outside custom mode and when its value
                // matches. Tapping one also leaves custom mode.
                breakOptions.forEach { option ->
                    FilterChip(selected = !custom && breakMinutes == option, onClick = { custom = false; breakText = option.toString(); dirty = true }, label = { Text("$option min") })
                }
                // Switching to custom keeps the current minutes in the field and does not mark the
                // form dirty.
                FilterChip(selected = custom, onClick = { custom = true }, label = ScheduleSingletons.customBreakLabel)
            }
            if (custom) {
                // Non-digits are stripped, so a minus sign or decimal point cannot be entered.
                OutlinedTextField(breakText, { breakText = it.filter(Char::isDigit); dirty = true }, Modifier.fillMaxWidth(), singleLine = true,
                    label = ScheduleSingletons.breakMinutesLabel, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            }
            // The suffix uses the same rule as scheduleWorkingMinutes, an end not after the start.
            // For example, 22:00 to 06:00 with a 30-minute break reads "7h 30m, ending the next
            // day".
            Text("Working time ${minutes / 60}h ${"%02d".format(minutes % 60)}m" + if (!timeOut.isAfter(timeIn)) ", ending the next day" else "", fontWeight = FontWeight.Bold)
            // When creating, the request sends id 0 and a null expectedVersion. Otherwise it sends
            // the original's id and version. The name is trimmed, and a blank name disables the
            // button.
            Button(
                onClick = {
                    onSave(AdminScheduleUpsertRequest(
                        id = if (creating) 0 else original!!.id, name = name.trim(), timeIn = timeIn.format(hourMinute), timeOut = timeOut.format(hourMinute),
                        tiffinMinutes = breakMinutes, expectedVersion = original?.version?.takeUnless { creating }
                    ))
                },
                Modifier.fillMaxWidth(), enabled = !saving && name.isNotBlank()
            ) { if (creating) ScheduleSingletons.createScheduleLabel(this) else Text("Save Changes") }
        }
    }

    // The picker state starts from the current start or end time. It is dropped when picking
    // returns to null, so each opening starts fresh.
    picking?.let { start ->
        val state = rememberTimePickerState((if (start) timeIn else timeOut).hour, (if (start) timeIn else timeOut).minute, is24Hour = true)
        // Only the confirm button writes the picked time and marks the form dirty. Dismissing or
        // cancelling leaves both unchanged.
        AlertDialog(
            onDismissRequest = { picking = null },
            title = ScheduleSingletons.chooseTimeTitle,
            text = { TimeInput(state) },
            confirmButton = {
                TextButton(onClick = {
                    LocalTime.of(state.hour, state.minute).let { if (start) timeIn = it else timeOut = it }
                    dirty = true
                    picking = null
                }, content = ScheduleSingletons.chooseTimeLabel)
            },
            dismissButton = { TextButton(onClick = { picking = null }, content = ScheduleSingletons.cancelTimeLabel) }
        )
    }
    // This dialog opens only from the close icon, and only while the form is dirty.
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            title = ScheduleSingletons.discardTitle,
            text = ScheduleSingletons.discardMessage,
            confirmButton = { TextButton(onClick = { confirmDiscard = false; onClose() }, content = ScheduleSingletons.discardLabel) },
            dismissButton = { TextButton(onClick = { confirmDiscard = false }, content = ScheduleSingletons.keepEditingLabel) }
        )
    }
}
