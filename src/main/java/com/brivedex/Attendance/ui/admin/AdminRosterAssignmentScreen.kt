/*
 * Builds an admin editor for one employee's weekly roster, in three steps held in `step`, and
 * saves the roster through AdminRepository. Step 0 lists employees from EmployeeViewModel.
 * Choosing one fetches that employee's roster for the From date, and its days are normalized into
 * a seven-entry draft. Step 1 edits the draft and its effective period, or pulls in another
 * employee's week. Step 2 shows a read-only summary, an optional payroll confirmation and a note,
 * then saves. Most state lives in MutableState holders, some passed whole to helper functions so
 * they update the same values. Dialogs are drawn outside the list whenever their state is set.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivedex.Attendance.data.model.AdminEmployeeRosterResponse
import com.brivedex.Attendance.data.model.AdminRosterDay
import com.brivedex.Attendance.data.model.AdminRosterDaySave
import com.brivedex.Attendance.data.model.AdminRosterSaveRequest
import com.brivedex.Attendance.data.model.AdminRosterScheduleOption
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.employee.EmployeeViewModel
import com.brivedex.Attendance.ui.theme.BrandOrange
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.darkSurface
import com.brivedex.Attendance.ui.theme.lightBackground

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Slot contents are held as top-level values, so each recomposition passes the same lambda
 * instance rather than building a new one.
 */
private val DiscardButtonLabel: @Composable RowScope.() -> Unit = { Text("Discard") }

private val KeepEditingButtonLabel: @Composable RowScope.() -> Unit = { Text("Keep editing") }

private val BrandWarningIcon: @Composable () -> Unit = { Icon(Icons.Default.Warning, contentDescription = null, tint = BrandOrange) }

private val DiscardChangesTitle: @Composable () -> Unit = { Text("Discard changes?") }

private val UnsavedChangesMessage: @Composable () -> Unit = { Text("Your unsaved work-week changes will be lost.") }

private val EmployeeWorkWeekTitle: @Composable () -> Unit = { Text("Employee Work Week", fontWeight = FontWeight.ExtraBold) }

private val BackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

private val RefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh employees") }

/**
 * Shared by the employee list in step 0 and the trailing loading row in steps 1 and 2, as a
 * fixed-height centred spinner.
 */
private val LoadingIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

private val SearchPlaceholderText: @Composable () -> Unit = { Text("Search by name, phone or branch") }

private val SearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

private val ClearIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Clear") }

private val ContinueToWorkDaysButtonLabel: @Composable RowScope.() -> Unit = { Text("Continue to work days") }

private val ChooseScheduleButtonLabel: @Composable RowScope.() -> Unit = { Text("Choose schedule", fontSize = 12.sp) }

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

private val EmptyContent: @Composable () -> Unit = { }

private val CloseButtonLabel: @Composable RowScope.() -> Unit = { Text("Close") }

private val CopyWorkWeekTitle: @Composable () -> Unit = { Text("Copy work week") }

private val NoCopyConfirmButton: @Composable () -> Unit = { }

private val CancelCopyButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

private val SearchEmployeePlaceholder: @Composable () -> Unit = { Text("Search employee") }

private val SearchEmployeeIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

/**
 * An employee's work week in three steps: pick the employee, set each day's duty and schedule for
 * a dated period (or copy another employee's week), then review and save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminRosterAssignmentScreen(employeeViewModel: EmployeeViewModel, adminRepository: AdminRepository, isDark: Boolean, onBack: () -> Unit) {
    // Used for snackbars and saves started from click handlers, which are not coroutines
    // themselves.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val employees by employeeViewModel.employees.collectAsStateWithLifecycle()
    // Keyed on Unit, so employees load once each time the screen enters composition; the refresh
    // action in the top bar reloads them on demand.
    LaunchedEffect(Unit) { employeeViewModel.loadEmployees() }
    // These holders are kept as MutableState objects, not delegated properties, so they can be
    // handed whole to saveRosterAction and copyWorkWeekRoster, which write back into them.
    val selectedEmployee = remember { mutableStateOf<EmployeeItem?>(null) }
    val roster = remember { mutableStateOf<AdminEmployeeRosterResponse?>(null) }
    val draftDays = remember { mutableStateOf<List<AdminRosterDay>>(emptyList()) }
    val continueUntilChanged = remember { mutableStateOf(true) }
    val effectiveFrom = remember { mutableStateOf(LocalDate.now()) }
    val effectiveTo = remember { mutableStateOf<LocalDate?>(null) }
    val payrollConfirmed = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    // Set by any edit to days, dates or the until-changed switch. While true it blocks a roster
    // reload from overwriting the draft and routes Back to the discard dialog.
    val dirty = remember { mutableStateOf(false) }
    val step = remember { mutableStateOf(0) }
    var search by remember { mutableStateOf("") }
    var pickingDay by remember { mutableStateOf<AdminRosterDay?>(null) }
    var copying by remember { mutableStateOf(false) }
    var confirmDiscard by remember { mutableStateOf(false) }
    // Holds the date a picker opens on and the setter to call with the chosen date; a non-null
    // value shows the date dialog.
    var dateTarget by remember { mutableStateOf<Pair<LocalDate, (LocalDate) -> Unit>?>(null) }
    val employee = selectedEmployee.value
    val days = draftDays.value
    val dutyDays = days.count { it.isDutyDay }
    // A week shorter than six duty days needs explicit confirmation unless the roster enables
    // flexible payroll; with no roster loaded it counts as not enabled. Example: 5 duty days with
    // the flag false gives true; 6 duty days gives false.
    val needsPayrollConfirmation = dutyDays < 6 && roster.value?.flexiblePayrollEnabled != true
    // Replaces the draft entry with the same dayOfWeek and keeps the list order. Any change clears
    // the payroll confirmation, so a new week must be confirmed again, and it marks the draft
    // dirty.
    val setDay = { day: AdminRosterDay ->
        draftDays.value = draftDays.value.map { if (it.dayOfWeek == day.dayOfWeek) day else it }
        payrollConfirmed.value = false
        dirty.value = true
    }

    // Runs again, cancelling the previous run, whenever the selected employee or the From date
    // changes.
    LaunchedEffect(employee, effectiveFrom.value) {
        if (employee == null) return@LaunchedEffect
        loading.value = true
        // The From date goes as an ISO yyyy-MM-dd string from LocalDate.toString.
        val result = adminRepository.getEmployeeRoster(employee.employeeId, effectiveFrom.value.toString())
        // Cleared before the result is handled, so the spinner stops on success and error alike.
        loading.value = false
        when (result) {
            is NetworkResult.Success -> { roster.value = result.data; if (!dirty.value) draftDays.value = normalizeDays(result.data.days) }
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = EmployeeWorkWeekTitle,
                navigationIcon = {
                    IconButton(onClick = { if (dirty.value) confirmDiscard = true else if (step.value > 0) step.value-- else onBack() }, content = BackIcon)
                },
                actions = { IconButton(onClick = { employeeViewModel.loadEmployees() }, content = RefreshIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (isDark) darkBackground else lightBackground
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Step 0 is also forced whenever no employee is selected, so later steps can treat
            // employee as non-null.
            if (step.value == 0 || employee == null) {
                item {
                    OutlinedTextField(search, { search = it }, Modifier.fillMaxWidth(), singleLine = true, placeholder = SearchPlaceholderText, leadingIcon = SearchIcon,
                        trailingIcon = { if (search.isNotEmpty()) IconButton(onClick = { search = "" }, content = ClearIcon) })
                }
                // The spinner shows whenever the list is empty, whether or not a load is still
                // running.
                if (employees.isEmpty()) item(content = LoadingIndicatorItem)
                val list = employees.filter { it.matches(search) }
                // Keys are employee ids and must be unique within a LazyColumn.
                items(list.size, { list[it].employeeId }) { index ->
                    val pick = list[index]
                    EmployeePickRow(pick, isDark) {
                        // Re-tapping the current employee does nothing. A new pick drops the old
                        // roster and unsaved state, so the load effect at the top then replaces
                        // the draft.
                        if (pick != employee) { selectedEmployee.value = pick; roster.value = null; dirty.value = false; payrollConfirmed.value = false }
                    }
                }
                item {
                    employee?.let { Text("Selected: ${it.firstName}", fontWeight = FontWeight.Bold) }
                    // Continue stays disabled until the roster for the selected employee has
                    // loaded.
                    Button(onClick = { step.value = 1 }, Modifier.fillMaxWidth(), enabled = employee != null && roster.value != null, content = ContinueToWorkDaysButtonLabel)
                }
                // Ends the list for step 0, so the trailing loading row is never added here.
                return@LazyColumn
            }
            item {
                Text(employee.firstName, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
                Text("${roster.value?.branchName.orEmpty()} · $dutyDays work day(s) a week", fontSize = 13.sp)
                // With no To date chosen yet, the header shows an ellipsis in its place.
                Text("From ${effectiveFrom.value}" + if (continueUntilChanged.value) " until changed" else " to ${effectiveTo.value ?: "…"}", fontSize = 13.sp)
            }
            if (step.value == 1) {
                item {
                    // Choosing a From date marks the draft dirty and also re-triggers the roster
                    // load for that date.
                    OutlinedButton(onClick = { dateTarget = effectiveFrom.value to { d: LocalDate -> effectiveFrom.value = d; dirty.value = true } }) { Text("From ${effectiveFrom.value}") }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Turning the switch on keeps any chosen To date in state, but the save
                        // sends no end date while it is on.
                        Switch(continueUntilChanged.value, { continueUntilChanged.value = it; dirty.value = true })
                        Text("Until changed", fontSize = 13.sp)
                    }
                    if (!continueUntilChanged.value) {
                        // The To picker opens on the current To date, or on the From date if none
                        // has been set.
                        OutlinedButton(onClick = { dateTarget = (effectiveTo.value ?: effectiveFrom.value) to { d: LocalDate -> effectiveTo.value = d; dirty.value = true } }) {
                            Text("To ${effectiveTo.value ?: "choose date"}")
                        }
                    }
                }
                item { OutlinedButton(onClick = { copying = true }, content = CopyEmployeeButtonContent) }
                // Keyed by dayOfWeek, which normalizeDays keeps unique from 0 to 6.
                items(days.size, { days[it].dayOfWeek }) { index ->
                    val day = days[index]
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The whole row toggles and the checkbox has no handler of its own, so
                        // taps reach one handler. Turning a day off keeps its schedule in the
                        // draft; only the save drops it.
                        Row(Modifier.weight(1f).toggleable(day.isDutyDay) { setDay(day.copy(isDutyDay = it)) }, verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(day.isDutyDay, null)
                            Column {
                                Text(day.dayName, fontWeight = FontWeight.Bold)
                                // Duty days without a schedule name show "No schedule"; with one
                                // they show the name and the time range.
                                Text(if (!day.isDutyDay) "Day off" else day.scheduleName?.let { "$it · ${day.timeIn}–${day.timeOut}" } ?: "No schedule", fontSize = 12.sp)
                            }
                        }
                        // Only duty days get a schedule button; it opens the picker dialog for
                        // that day.
                        if (day.isDutyDay) OutlinedButton(onClick = { pickingDay = day }, content = ChooseScheduleButtonLabel)
                    }
                }
                item {
                    Button(onClick = {
                        if (dutyDays == 0 || days.any { it.isDutyDay && it.scheduleId == null }) scope.launch { showChooseWorkDaysMessage(snackbar) } else step.value = 2
                    }, Modifier.fillMaxWidth(), content = ReviewWorkWeekButtonLabel)
                }
            } else {
                // Step 2 is a read-only summary; off days show as "Day off" whatever schedule they
                // still carry.
                items(days.size, { days[it].dayOfWeek }) { index ->
                    val day = days[index]
                    Text("${day.dayName}: " + if (day.isDutyDay) "${day.scheduleName.orEmpty()} ${day.timeIn}–${day.timeOut}" else "Day off")
                }
                // Changing this checkbox does not mark the draft dirty, and setDay clears it on
                // the next day edit.
                if (needsPayrollConfirmation) item {
                    Row(Modifier.toggleable(payrollConfirmed.value) { payrollConfirmed.value = it }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(payrollConfirmed.value, null)
                        Text("Confirm: with $dutyDays work day(s) a week, ${employee.firstName}'s salary will follow the work week instead of 30 days.", fontSize = 13.sp)
                    }
                }
                item { OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = NoteOptionalLabel) }
                item {
                    // The click handler is built from the same state holders that saveRoster
                    // takes. The button stays disabled while a save runs, and while a required
                    // payroll confirmation is missing.
                    Button(
                        onClick = saveRosterAction(scope, selectedEmployee, roster, draftDays, snackbar, continueUntilChanged, effectiveTo, effectiveFrom,
                            payrollConfirmed, adminRepository, saving, note, dirty, step),
                        Modifier.fillMaxWidth(), enabled = !saving.value && (!needsPayrollConfirmation || payrollConfirmed.value)
                    ) { Text("Save work week") }
                    // Goes back to editing without touching the draft, the note or the
                    // confirmation.
                    OutlinedButton(onClick = { step.value = 1 }, Modifier.fillMaxWidth(), content = EditWorkDaysButtonLabel)
                }
            }
            // Added in steps 1 and 2 only, after the content, while a roster fetch or copy has
            // loading set.
            if (loading.value) item(content = LoadingIndicatorItem)
        }
    }

    // The schedule picker is shown while a day is being edited, and works on the day captured when
    // its button was pressed.
    pickingDay?.let { day ->
        var query by remember(day) { mutableStateOf("") }
        var chosen by remember(day) { mutableStateOf(day.scheduleId) }
        val all = roster.value?.schedules.orEmpty()
        // Matches names case-insensitively against the trimmed query; a blank query keeps every
        // schedule.
        val options = all.filter { it.name.contains(query.trim(), ignoreCase = true) }
        AlertDialog(
            onDismissRequest = { pickingDay = null },
            title = ChooseWorkScheduleTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(query, { query = it }, singleLine = true, placeholder = SearchSchedulesPlaceholder, leadingIcon = SearchSchedulesIcon)
                    LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (options.isEmpty()) item(content = NoScheduleMatchedItem)
                        // Keys are schedule ids; the row marks the option equal to `chosen` and
                        // sets it on tap.
                        items(options.size, { options[it].id }) { RosterScheduleItemContent(options, it, chosen) { option -> chosen = option.id } }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    all.firstOrNull { it.id == chosen }?.let {
                        // The lookup searches every schedule, not just the filtered ones, so a
                        // choice hidden by the current search still applies. If nothing is chosen,
                        // or the id is no longer offered, the dialog closes with the day
                        // unchanged.
                        setDay(day.copy(scheduleId = it.id, scheduleName = it.name, timeIn = it.timeIn, timeOut = it.timeOut, workingMinutes = it.workingMinutes, workingHours = it.workingHours))
                    }
                    pickingDay = null
                }, content = ChooseButtonLabel)
            },
            dismissButton = { TextButton(onClick = { pickingDay = null }, content = CancelButtonLabel) }
        )
    }
    if (copying) {
        // Remembered inside the `if`, so the search text resets each time the dialog opens.
        var query by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { copying = false },
            title = CopyWorkWeekTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(query, { query = it }, singleLine = true, placeholder = SearchEmployeePlaceholder, leadingIcon = SearchEmployeeIcon)
                    // The current employee is left out, and at most six matches are listed.
                    employees.filter { it.employeeId != employee?.employeeId && it.matches(query) }.take(6).forEach { source ->
                        EmployeePickRow(source, isDark, copyEmployeeAction({
                            // The dialog closes before the copy starts; the copy then runs in
                            // `scope` and writes into the draft, loading, confirmation and dirty
                            // state given to it.
                            copying = false
                            scope.launch { copyWorkWeekRoster(adminRepository, it, snackbar, loading, effectiveFrom, draftDays, payrollConfirmed, dirty) }
                        }, source))
                    }
                }
            },
            confirmButton = NoCopyConfirmButton,
            dismissButton = { TextButton(onClick = { copying = false }, content = CancelCopyButtonLabel) }
        )
    }
    // Confirming discards by leaving the screen through onBack, from any step.
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            icon = BrandWarningIcon,
            title = DiscardChangesTitle,
            text = UnsavedChangesMessage,
            confirmButton = { TextButton(onClick = { confirmDiscard = false; onBack() }, content = DiscardButtonLabel) },
            dismissButton = { TextButton(onClick = { confirmDiscard = false }, content = KeepEditingButtonLabel) }
        )
    }
    dateTarget?.let { (date, set) ->
        val state = rememberDatePickerState(date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { dateTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { set(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                    dateTarget = null
                }, content = ChooseButtonLabel)
            },
            dismissButton = { TextButton(onClick = { dateTarget = null }, content = CancelButtonLabel) }
        ) { DatePicker(state) }
    }
}

/** Seven days, Sunday (0) to Saturday (6); a day the server left out is a day off. */
internal fun normalizeDays(days: List<AdminRosterDay>): List<AdminRosterDay> = (0..6).map { dow ->
    days.firstOrNull { it.dayOfWeek == dow }
        ?: AdminRosterDay(dayOfWeek = dow, dayName = DayOfWeek.of(if (dow == 0) 7 else dow).getDisplayName(TextStyle.FULL, Locale.getDefault()))
}

/**
 * Saves the draft week from the chosen dates against the loaded roster's version, in [scope]; on
 * success the saved roster becomes the draft and the work-days step shows again.
 */
internal fun saveRoster(
    scope: CoroutineScope, selectedEmployee: MutableState<EmployeeItem?>, roster: MutableState<AdminEmployeeRosterResponse?>,
    draftDays: MutableState<List<AdminRosterDay>>, snackbar: SnackbarHostState, continueUntilChanged: MutableState<Boolean>,
    effectiveTo: MutableState<LocalDate?>, effectiveFrom: MutableState<LocalDate>, payrollConfirmed: MutableState<Boolean>,
    adminRepository: AdminRepository, saving: MutableState<Boolean>, note: MutableState<String>, dirty: MutableState<Boolean>, step: MutableState<Int>
) {
    // Without a selected employee nothing launches and `saving` stays false.
    val employee = selectedEmployee.value ?: return
    scope.launch {
        // Setting this disables the Save button until the call returns.
        saving.value = true
        // The request is built inside the coroutine from the holders' values at that moment.
        val request = AdminRosterSaveRequest(
            effectiveFrom = effectiveFrom.value.toString(),
            effectiveTo = if (continueUntilChanged.value) null else effectiveTo.value?.toString(),
            days = draftDays.value.map { AdminRosterDaySave(it.dayOfWeek, it.isDutyDay, it.scheduleId.takeIf { _ -> it.isDutyDay }) },
            note = note.value.trim().ifBlank { null },
            confirmPayrollImpact = payrollConfirmed.value,
            expectedVersion = roster.value?.version?.ifBlank { null }
        )
        // The employee was read before launch, so the save goes to whoever was selected at click
        // time.
        val result = adminRepository.saveEmployeeRoster(employee.employeeId, request)
        // Cleared before branching, so the button re-enables after success or error.
        saving.value = false
        when (result) {
            is NetworkResult.Success -> {
                // When the response carries no roster, the old roster and draft stay as they were;
                // otherwise both take the saved roster's days, normalized.
                result.data.roster?.let { roster.value = it; draftDays.value = normalizeDays(it.days) }
                dirty.value = false
                payrollConfirmed.value = false
                note.value = ""
                // Returns to the work-days step and clears the note and payroll confirmation,
                // ready for the next edit.
                step.value = 1
                // A blank server message falls back to a fixed text; showSnackbar suspends until
                // the snackbar is dismissed.
                snackbar.showSnackbar(result.data.message.ifBlank { "Work week saved." })
            }
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }
}

/**
 * Shows one schedule option as its name over a line with the time range and working hours.
 */
@Composable
fun RosterScheduleOptionContent(option: AdminRosterScheduleOption) {
    Column(Modifier.padding(12.dp)) {
        Text(option.name, fontWeight = FontWeight.Bold)
        // The overnight suffix is added only for overnight schedules. Example: timeIn 22:00,
        // timeOut 06:00, 8 working hours and isOvernight true give "22:00 – 06:00 · 8 h ·
        // overnight".
        Text("${option.timeIn} – ${option.timeOut} · ${option.workingHours} h" + if (option.isOvernight) " · overnight" else "", fontSize = 12.sp)
    }
}
