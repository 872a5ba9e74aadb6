/*
 * Lets an admin record attendance for one employee on one date, either as a single IN or OUT punch
 * or as a whole day of work periods. Until an employee is chosen, the screen only shows a search
 * list. After that, a LaunchedEffect loads the day from AdminRepository, and applyTargetDay turns
 * its punches into editable WorkPeriodDraft rows while keeping the day's version and original
 * punches for the save. The date and time dialogs are driven by dateTarget and timeTarget, each a
 * start value paired with a setter, so one dialog serves every field. CopyDayDialog loads another
 * employee's or date's punches and hands them over as a template through toWorkPeriods and
 * asReusableTemplate.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivedex.Attendance.data.model.AdminManualAttendanceDayPunch
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayPunchInput
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayResponse
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.admin.ComposableSingletons.ManualPunch as M
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.darkSurface
import com.brivedex.Attendance.ui.theme.lightBackground

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

/** Times as the manual attendance API takes them. */
internal val apiTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
/**
 * Used only for display: hours and minutes, with no seconds, unlike apiTimeFormatter.
 */
private val shownTime = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Manual attendance for one employee and date: either one punch, or the whole day's work periods
 * (saved against the day's version, optionally copied from another day).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminManualPunchScreen(employeeViewModel: EmployeeViewModel, adminRepository: AdminRepository, isDark: Boolean, onBack: () -> Unit) {
    // Saves are launched in this scope, which is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val employees by employeeViewModel.employees.collectAsStateWithLifecycle()
    // The employee list is requested once on entry and feeds both the main search and the copy
    // dialog.
    LaunchedEffect(Unit) { employeeViewModel.loadEmployees() }
    val selectedEmployee = remember { mutableStateOf<EmployeeItem?>(null) }
    val search = remember { mutableStateOf("") }
    var mode by remember { mutableStateOf(AttendanceEntryMode.FullDay) }
    // Starts at today in the device's zone; changing it reruns the day load below.
    val attendanceDate = remember { mutableStateOf(LocalDate.now()) }
    // The editable rows for the full-day mode; each has its own key, which is used for list
    // identity and for updates.
    val periods = remember { mutableStateListOf<WorkPeriodDraft>() }
    // Version string of the loaded day, set by applyTargetDay and passed to saveManualDay.
    val dayVersion = remember { mutableStateOf("") }
    // Punches already saved for the loaded day; when non-empty, a reason is required and the
    // one-punch mode lists them.
    val originalPunches = remember { mutableStateOf<List<AdminManualAttendanceDayPunch>>(emptyList()) }
    // Periods used to seed a day that has no punches; applyTargetDay reads it when the loaded day
    // is empty.
    val reusableFullDayPeriods = remember { mutableStateOf<List<WorkPeriodDraft>>(emptyList()) }
    val note = remember { mutableStateOf("") }
    val successMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // A key of the load effect, so incrementing it reloads the same employee and date; it is
    // handed to saveManualPunch.
    val reloadKey = remember { mutableIntStateOf(0) }
    // Seconds and nanoseconds are zeroed to match the minute precision of the time dialog and of
    // the display.
    val onePunchTime = remember { mutableStateOf(LocalTime.now().withSecond(0).withNano(0)) }
    val onePunchType = remember { mutableStateOf("IN") }
    val copyEmployee = remember { mutableStateOf<EmployeeItem?>(null) }
    val copyEmployeeSearch = remember { mutableStateOf("") }
    var copying by remember { mutableStateOf(false) }
    // Non-null while the date dialog is open; it holds the date to preselect and the callback that
    // receives the choice.
    var dateTarget by remember { mutableStateOf<Pair<LocalDate, (LocalDate) -> Unit>?>(null) }
    // The start time may be null for an empty side of a period; the dialog then opens at 09:00.
    var timeTarget by remember { mutableStateOf<Pair<LocalTime?, (LocalTime) -> Unit>?>(null) }
    val employee = selectedEmployee.value
    // True when the loaded day already has saved punches, which turns the note into a required
    // reason.
    val changingSaved = originalPunches.value.isNotEmpty()
    // Sets saving, which disables both save buttons, and clears old messages before each attempt.
    val startSave = { saving.value = true; successMessage.value = ""; errorMessage.value = "" }

    // A change to the employee, the date or reloadKey cancels any running load and starts a new
    // one. With no employee, nothing is loaded and the periods are left as they are.
    LaunchedEffect(employee, attendanceDate.value, reloadKey.intValue) {
        if (employee == null) return@LaunchedEffect
        // The date is sent in ISO form (yyyy-MM-dd) through LocalDate.toString. A failure only
        // sets errorMessage, and any other result is ignored.
        when (val result = adminRepository.getManualAttendanceDay(employee.employeeId, attendanceDate.value.toString())) {
            is NetworkResult.Success -> periods.applyTargetDay(dayVersion, originalPunches, reusableFullDayPeriods, result.data)
            is NetworkResult.Error -> errorMessage.value = result.message
            else -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = M.addAttendanceTitle,
                navigationIcon = { IconButton(onClick = onBack, content = M.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
            )
        },
        containerColor = if (isDark) darkBackground else lightBackground
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Without a chosen employee, the list holds only the search field and the matches;
            // return@LazyColumn stops the rest of the screen from being built.
            if (employee == null) {
                item {
                    OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                        label = M.searchEmployeeLabel, leadingIcon = M.searchIcon)
                }
                // Filtered again on every composition; a blank search matches everyone.
                val list = employees.filter { it.matches(search.value) }
                items(list.size, EmployeePickItemKey({ it.employeeId }, list), EmployeePickItemContentType(EmployeePickNullContentType, list)) {
                    EmployeePickItemContent(list, isDark, selectedEmployee, reusableFullDayPeriods, search, copyEmployee, copyEmployeeSearch)(this, it)
                }
                return@LazyColumn
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(employee.firstName, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
                        Text(employee.branchName.orEmpty(), fontSize = 12.sp)
                    }
                    // Returns to the picker by clearing the employee and the search text; the
                    // periods stay until the next load replaces them.
                    TextButton(onClick = { selectedEmployee.value = null; search.value = "" }, content = M.changeButtonContent)
                }
            }
            item {
                // The setter writes attendanceDate, which reruns the load effect for the new date.
                OutlinedButton(onClick = { dateTarget = attendanceDate.value to { d: LocalDate -> attendanceDate.value = d } }) { Text(attendanceDate.value.toString()) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = mode == AttendanceEntryMode.FullDay, onClick = { mode = AttendanceEntryMode.FullDay }, label = { Text("Full day") })
                    FilterChip(selected = mode == AttendanceEntryMode.OnePunch, onClick = { mode = AttendanceEntryMode.OnePunch }, label = { Text("One punch") })
                }
            }
            if (mode == AttendanceEntryMode.FullDay) {
                item { OutlinedButton(onClick = { copying = true }, content = M.copyFromAnotherDayButtonContent) }
                // Rows are keyed by period.key, so an edit or removal keeps the other rows'
                // identity.
                items(periods.size, { periods[it].key }) { index ->
                    val period = periods[index]
                    // The row's position is looked up again by key at the moment of the change,
                    // because the captured index can be stale after a removal; if the key is gone,
                    // nothing happens.
                    val update = { change: WorkPeriodDraft -> periods.indexOfFirst { it.key == period.key }.let { if (it >= 0) periods[it] = change } }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("${index + 1}.", fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { timeTarget = period.clockIn to { t: LocalTime -> update(period.copy(clockIn = t)) } }, Modifier.weight(1f)) {
                            Text("In ${period.clockIn?.format(shownTime) ?: "--:--"}")
                        }
                        OutlinedButton(onClick = { timeTarget = period.clockOut to { t: LocalTime -> update(period.copy(clockOut = t)) } }, Modifier.weight(1f)) {
                            Text("Out ${period.clockOut?.format(shownTime) ?: "--:--"}")
                        }
                        // Removal is by key, so a period whose index has shifted is still the one
                        // removed.
                        IconButton(onClick = { periods.removeAll { it.key == period.key } }, content = M.removeWorkPeriodIcon)
                    }
                }
                // The new key is one above the largest key in the list, or 0 when the list is
                // empty. For example, keys 0 and 2 give 3, so no live key is reused.
                item { TextButton(onClick = { periods.add(WorkPeriodDraft((periods.maxOfOrNull { it.key } ?: -1) + 1)) }, content = M.addAnotherWorkPeriodButtonContent) }
                item {
                    // For a day with saved punches, the field is labelled as a reason and shown in
                    // error while it is blank.
                    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(),
                        label = if (changingSaved) M.reasonForChangesLabel else M.noteOptionalLabel,
                        supportingText = if (changingSaved) M.shortReasonRequiredText else null, isError = changingSaved && note.value.isBlank())
                }
                item {
                    // Enabled only when no save is running and, if saved punches would change, the
                    // reason is not blank.
                    Button(onClick = {
                        startSave()
                        scope.launch {
                            saveManualDay(employee, periods, adminRepository, attendanceDate, dayVersion, note, originalPunches, reusableFullDayPeriods,
                                successMessage, errorMessage, saving)
                        }
                    }, Modifier.fillMaxWidth(), enabled = !saving.value && (!changingSaved || note.value.isNotBlank())) { Text("Save day") }
                }
            } else {
                item {
                    // Lists the saved punches as, for example, "IN 09:00 · OUT 13:30"; take(5)
                    // keeps HH:mm from HH:mm:ss. With no punches, the joined text is empty and the
                    // fallback sentence is shown.
                    Text(originalPunches.value.joinToString(" · ") { "${it.entryType} ${it.time.take(5)}" }.ifBlank { "No punches on this day yet." })
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        listOf("IN", "OUT").forEach { type ->
                            FilterChip(selected = onePunchType.value == type, onClick = { onePunchType.value = type }, label = { Text(type) })
                        }
                        // Opens the shared time dialog at the current punch time and writes the
                        // choice back to onePunchTime.
                        OutlinedButton(onClick = { timeTarget = onePunchTime.value to { t: LocalTime -> onePunchTime.value = t } }) { Text(onePunchTime.value.format(shownTime)) }
                    }
                }
                // Uses the same note state as the full-day mode, so text typed in one mode carries
                // over to the other.
                item { OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = M.noteOptionalLabelAlt) }
                item {
                    Button(onClick = {
                        startSave()
                        scope.launch {
                            // Gets reloadKey along with the other state, so the punch save can
                            // trigger a reload of the day.
                            saveManualPunch(employee, adminRepository, attendanceDate, onePunchTime, onePunchType, note, successMessage, reloadKey, errorMessage, saving)
                        }
                    }, Modifier.fillMaxWidth(), enabled = !saving.value) { Text("Save punch") }
                }
            }
            item {
                // The success and error messages are independent, and both may be shown together.
                if (successMessage.value.isNotBlank()) Text(successMessage.value, color = Color(0xFF16A34A))
                if (errorMessage.value.isNotBlank()) Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
        }
    }

    // The copy dialog opens on the day before the attendance date. Using its result replaces every
    // current period with the copied template and closes the dialog.
    if (copying && employee != null) {
        CopyDayDialog(employees, isDark, adminRepository, copyEmployee, copyEmployeeSearch, attendanceDate.value.minusDays(1),
            onPickDate = { date, set -> dateTarget = date to set }, onDismiss = { copying = false }) { copied ->
            periods.clear()
            // asReusableTemplate drops periods with no times and clears their punch ids, so no
            // copied row points at another day's attendance records.
            periods.addAll(copied.asReusableTemplate())
            copying = false
        }
    }
    // One dialog serves the attendance date and the copy dialog's date; each caller supplies its
    // own setter through the pair.
    dateTarget?.let { (date, set) ->
        val state = rememberDatePickerState(date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { dateTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { set(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                    dateTarget = null
                }, content = M.chooseButtonContent)
            },
            dismissButton = { TextButton(onClick = { dateTarget = null }, content = M.cancelButtonContent) }
        ) { DatePicker(state) }
    }
    // A null start time opens at 09:00; the confirmed value has zero seconds because only the hour
    // and minute are taken.
    timeTarget?.let { (time, set) ->
        val state = rememberTimePickerState(time?.hour ?: 9, time?.minute ?: 0, is24Hour = true)
        AlertDialog(
            onDismissRequest = { timeTarget = null },
            title = M.chooseTimeLabel,
            text = { TimeInput(state) },
            confirmButton = { TextButton(onClick = { set(LocalTime.of(state.hour, state.minute)); timeTarget = null }, content = M.chooseTimeButtonContent) },
            dismissButton = { TextButton(onClick = { timeTarget = null }, content = M.cancelTimeButtonContent) }
        )
    }
}

/** The day of another employee or date whose work periods can be taken over. */
@Composable
private fun CopyDayDialog(
    employees: List<EmployeeItem>, isDark: Boolean, adminRepository: AdminRepository, copyEmployee: MutableState<EmployeeItem?>,
    copyEmployeeSearch: MutableState<String>, initialDate: LocalDate, onPickDate: (LocalDate, (LocalDate) -> Unit) -> Unit,
    onDismiss: () -> Unit, onUse: (List<WorkPeriodDraft>) -> Unit
) {
    // Local to the dialog, so each opening starts from initialDate. The source employee is held by
    // the caller and stays chosen between openings.
    var date by remember { mutableStateOf(initialDate) }
    var copied by remember { mutableStateOf<List<WorkPeriodDraft>>(emptyList()) }
    var error by remember { mutableStateOf("") }
    val source = copyEmployee.value
    // Rerun when the source or the date changes. copied is cleared first so periods from the
    // previous choice cannot be used while the new load runs, and a null source stops the load
    // there.
    LaunchedEffect(source, date) {
        copied = emptyList()
        if (source == null) return@LaunchedEffect
        // An empty day gives an empty list and an explanatory error; a day with punches clears the
        // error.
        when (val result = adminRepository.getManualAttendanceDay(source.employeeId, date.toString())) {
            is NetworkResult.Success -> { copied = result.data.punches.toWorkPeriods(); error = if (copied.isEmpty()) "No punches on that day." else "" }
            is NetworkResult.Error -> error = result.message
            else -> Unit
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Copy from another day") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing clears the chosen source, so the match list reappears and the load stops.
                OutlinedTextField(copyEmployeeSearch.value, { copyEmployeeSearch.value = it; copyEmployee.value = null }, singleLine = true,
                    label = M.searchEmployeeFieldLabel, leadingIcon = M.searchEmployeeIcon)
                if (source == null) {
                    // At most five matches are shown.
                    employees.filter { it.matches(copyEmployeeSearch.value) }.take(5).forEach {
                        // Choosing a row fills the search field with that employee's name and
                        // starts the load through the source key.
                        EmployeePickRow(it, isDark) { copyEmployee.value = it; copyEmployeeSearch.value = it.firstName }
                    }
                }
                // The date is chosen through the screen's shared date dialog, with a setter that
                // updates this dialog's date.
                OutlinedButton(onClick = { onPickDate(date) { d -> date = d } }) { Text(date.toString()) }
                // Each copied period is shown as in – out, with --:-- for a missing side.
                copied.forEach { Text("${it.clockIn?.format(shownTime) ?: "--:--"} – ${it.clockOut?.format(shownTime) ?: "--:--"}") }
                if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = { TextButton(onClick = { onUse(copied) }, enabled = copied.isNotEmpty(), content = M.useTheseTimesButtonContent) },
        dismissButton = { IconButton(onClick = onDismiss, content = M.closeIcon) }
    )
}

/**
 * A tappable card with the employee's name and, below it, whichever of branch and phone are
 * non-null, joined by " · ".
 */
@Composable
fun EmployeePickRow(employee: EmployeeItem, isDark: Boolean, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(12.dp), color = if (isDark) darkSurface else Color.White) {
        Column(Modifier.padding(12.dp)) {
            Text(employee.firstName, fontWeight = FontWeight.Bold)
            Text(listOfNotNull(employee.branchName, employee.phone).joinToString(" · "), fontSize = 12.sp)
        }
    }
}

/** Whether the employee's name, phone or branch contains [query], ignoring case. */
internal fun EmployeeItem.matches(query: String) = query.isBlank() ||
    listOfNotNull(firstName, phone, branchName).any { it.contains(query.trim(), ignoreCase = true) }

/** The punches of the periods in order, each period's IN before its OUT; a side without a time is left out. */
internal fun List<WorkPeriodDraft>.periodsToPunchInputs(): List<AdminManualAttendanceDayPunchInput> = flatMap { period ->
    listOfNotNull(
        period.clockIn?.let { AdminManualAttendanceDayPunchInput(period.clockInId, "IN", it.format(apiTimeFormatter)) },
        period.clockOut?.let { AdminManualAttendanceDayPunchInput(period.clockOutId, "OUT", it.format(apiTimeFormatter)) }
    )
}

/** Pairs each IN with the OUT after it; an OUT with no open IN is a period of its own. */
private fun List<AdminManualAttendanceDayPunch>.toWorkPeriods(): List<WorkPeriodDraft> {
    // Punches are paired in the order given, not sorted. For example, IN 09:00, OUT 13:00, OUT
    // 18:00 gives one period 09:00–13:00 and a second period with only OUT 18:00, and two INs in a
    // row give two periods with only an IN each.
    val periods = mutableListOf<WorkPeriodDraft>()
    for (punch in this) {
        // LocalTime.parse takes ISO times such as HH:mm or HH:mm:ss and throws on any other form.
        val time = LocalTime.parse(punch.time)
        // A period is open only if it is the last one and has an IN but no OUT.
        val open = periods.lastOrNull()?.takeIf { it.clockIn != null && it.clockOut == null }
        periods += when {
            // Any entry type other than OUT, in any case, starts a new period. Its key is the
            // current size, so keys run 0, 1, 2 … in list order.
            !punch.entryType.equals("OUT", ignoreCase = true) -> WorkPeriodDraft(periods.size, clockInId = punch.attendanceId, clockIn = time)
            // The open period is taken off and added back with its OUT filled in, so it keeps both
            // its position and its key.
            open != null -> periods.removeAt(periods.lastIndex).copy(clockOutId = punch.attendanceId, clockOut = time)
            else -> WorkPeriodDraft(periods.size, clockOutId = punch.attendanceId, clockOut = time)
        }
    }
    // Each returned period carries the ids of its punches, so edits can refer to the saved
    // records.
    return periods
}

/**
 * Shows the loaded day: its version and punches are kept for the next save, and its periods replace
 * the edited ones; an empty day starts from the reusable periods, or from one blank period.
 */
internal fun MutableList<WorkPeriodDraft>.applyTargetDay(
    dayVersion: MutableState<String>, originalPunches: MutableState<List<AdminManualAttendanceDayPunch>>,
    reusableFullDayPeriods: MutableState<List<WorkPeriodDraft>>, day: AdminManualAttendanceDayResponse
) {
    // Kept for the next full-day save of this day.
    dayVersion.value = day.version
    originalPunches.value = day.punches
    val loaded = day.punches.toWorkPeriods()
    // Cleared before adding, so no rows from the previous employee or date remain.
    clear()
    // The fallback order is the loaded periods, then the reusable template, then one blank period
    // with key 0, so the editor never starts empty.
    addAll(loaded.ifEmpty { reusableFullDayPeriods.value.ifEmpty { listOf(WorkPeriodDraft(0)) } })
}

/** The periods with times, as new periods for another day. */
internal fun List<WorkPeriodDraft>.asReusableTemplate(): List<WorkPeriodDraft> =
    filter { it.clockIn != null || it.clockOut != null }.map { it.copy(clockInId = null, clockOutId = null) }
