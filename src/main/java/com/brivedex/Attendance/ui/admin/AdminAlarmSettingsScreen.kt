/*
 * Shows a row of branch chips over a list of alarm rule cards, and drives the dialogs that add,
 * edit and delete rules. All screen state lives in remembered MutableState values. These are
 * handed to loadAlarms and to the item, save and delete helpers, which write results back into
 * them. Picking a branch reloads its alarms. The editor is open while editing holds an alarm, and
 * the delete dialog is open while deleting does. Upper-case codes are shown through label.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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

import com.brivedex.Attendance.data.model.AdminBranchItem
import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.model.BranchAlarmUpsertRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.ui.theme.darkBackground
import com.brivedex.Attendance.ui.theme.darkSurface
import com.brivedex.Attendance.ui.theme.lightBackground

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A branch's alarm rules: pick the branch, then add, edit, switch on or off and delete its alarms.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminAlarmSettingsScreen(adminRepository: AdminRepository, isDark: Boolean, onBack: () -> Unit) {
    // One scope tied to the screen; loads, saves and deletes all run in it, so leaving the screen
    // cancels them.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(false) }
    // The list on screen; only a successful load replaces it, so an error leaves the last list in
    // place.
    val alarms = remember { mutableStateOf<List<BranchAlarmItem>>(emptyList()) }
    // Non-null opens the editor dialog; it holds either the card being edited or a new blank
    // alarm.
    val editing = remember { mutableStateOf<BranchAlarmItem?>(null) }
    val deleting = remember { mutableStateOf<BranchAlarmItem?>(null) }
    // Tells the editor whether it is adding or editing; it is reset together with editing when the
    // dialog is dismissed.
    val creating = remember { mutableStateOf(false) }
    var branches by remember { mutableStateOf<List<AdminBranchItem>>(emptyList()) }
    // Null until branches arrive, and it stays null if there are none, which blocks adding and
    // loading.
    var branchId by remember { mutableStateOf<Int?>(null) }
    // Does nothing without a branch. Otherwise it opens the editor in add mode on a new
    // BranchAlarmItem for the selected branch.
    val startCreate = { branchId?.let { editing.value = BranchAlarmItem(branchId = it); creating.value = true } }

    // Runs once when the screen enters composition. It stores the branches and selects the first,
    // which sets off the branchId effect below; an error only shows its message.
    LaunchedEffect(Unit) {
        when (val result = adminRepository.getBranches()) {
            is NetworkResult.Success -> { branches = result.data.items; branchId = result.data.items.firstOrNull()?.id }
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }
    // Keyed on branchId, so each branch switch reloads, and a null branchId skips loading.
    LaunchedEffect(branchId) { branchId?.let { loadAlarms(scope, adminRepository, snackbar, loading, alarms, it) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletons.alarmSettingsTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIcon) },
                actions = {
                    IconButton(onClick = { branchId?.let { loadAlarms(scope, adminRepository, snackbar, loading, alarms, it) } }, content = ComposableSingletons.refreshIcon)
                    IconButton(onClick = { startCreate() }, content = ComposableSingletons.addAlarmIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = if (isDark) darkSurface else Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (isDark) darkBackground else lightBackground
    ) { padding ->
        val list = alarms.value
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips get their keys through the branch id selector passed here. The
                    // callback given to each chip sets branchId, which sets off the reload effect.
                    items(branches.size, QuickFilterKey({ (it as AdminBranchItem).id }, branches), QuickFilterContentType(QuickFilterNullContentType, branches)) {
                        BranchQuickFilterItem(branches, branchId) { id -> branchId = id }(this, it)
                    }
                }
            }
            when {
                // The spinner shows only while the list is empty. A reload with alarms already on
                // screen keeps them visible, and after a branch switch the old branch's alarms
                // stay until the new result arrives.
                loading.value && list.isEmpty() -> item { CircularProgressIndicator(Modifier.padding(24.dp)) }
                // Reached when not loading and the list is empty: either the branch has no alarms,
                // or no load has succeeded yet.
                list.isEmpty() -> item {
                    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("No alarms for this branch yet.")
                        // Disabled with no branch, matching startCreate, which would do nothing
                        // then.
                        Button(onClick = { startCreate() }, enabled = branchId != null, content = ComposableSingletons.addFirstAlarmButtonText)
                    }
                }
                else -> items(list.size, AdminAlarmSettingsItemKey({ (it as BranchAlarmItem).id }, list), AdminAlarmSettingsItemContentType(NullItemContentType, list)) {
                    AdminAlarmSettingsItemContent(list, scope, adminRepository, editing, deleting, snackbar, loading, alarms)(this, it)
                }
            }
        }
    }

    // Dismissing clears editing and creating together. Saving does not clear editing here; the
    // save coroutine receives editing and creating along with the request.
    editing.value?.let { alarm -> AlarmEditorDialog(alarm, creating.value, onDismiss = { editing.value = null; creating.value = false }) { request ->
        scope.launch { SaveAlarmCoroutine(adminRepository, request, alarm, snackbar, creating, editing, scope, loading, alarms)() }
    } }
    // deleting is cleared before the delete is launched, so the dialog closes at once whatever the
    // result.
    deleting.value?.let { alarm ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            title = ComposableSingletons.deleteAlarmQuestion,
            text = { Text("${alarm.name} will no longer ring for ${alarm.branchName.ifBlank { "this branch" }}.") },
            confirmButton = { TextButton(onClick = { deleting.value = null; scope.launch { DeleteAlarmCoroutine(adminRepository, alarm, snackbar, scope, loading, alarms)() } }, content = ComposableSingletons.deleteButtonText) },
            dismissButton = { TextButton(onClick = { deleting.value = null }, content = ComposableSingletons.cancelButtonText) }
        )
    }
}

/**
 * Loads the branch's alarms into [alarms] in [scope]; a failure keeps the list and shows the message.
 */
fun loadAlarms(scope: CoroutineScope, adminRepository: AdminRepository, snackbar: SnackbarHostState, loading: MutableState<Boolean>, alarms: MutableState<List<BranchAlarmItem>>, branchId: Int) {
    // Launches in the given scope instead of suspending, so effects and click handlers do not wait
    // for it.
    scope.launch {
        // loading covers only the request, so it is false again before the result is handled.
        loading.value = true
        val result = adminRepository.getBranchAlarms(branchId)
        loading.value = false
        // Other results are ignored and leave the list as it was. showSnackbar suspends until its
        // message is dismissed or times out.
        when (result) {
            is NetworkResult.Success -> alarms.value = result.data.items
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }
}

/** The alarm as it stands, switched on or off. */
fun BranchAlarmItem.toRequest(enabled: Boolean) = BranchAlarmUpsertRequest(
    branchId = branchId, name = name, referenceType = referenceType, relation = relation, offsetMinutes = offsetMinutes,
    fixedTime = fixedTime, isEnabled = enabled, expectedVersion = version.ifBlank { null }
)

/**
 * Makes a code readable: "DUTY_START" becomes "duty start", then "Duty start".
 */
private fun label(code: String) = code.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }

@Composable
fun AlarmRuleCard(item: BranchAlarmItem, onEdit: () -> Unit, onDelete: () -> Unit, onToggle: (Boolean) -> Unit) {
    // For example, FIXED_TIME with fixedTime "09:00" gives "At 09:00", AT with DUTY_START gives
    // "At duty start", and 15, BEFORE, DUTY_END gives "15 min before duty end". A fixed alarm with
    // no time shows only "At ".
    val whenText = when {
        item.referenceType == "FIXED_TIME" -> "At ${item.fixedTime.orEmpty()}"
        item.relation == "AT" -> "At ${label(item.referenceType).lowercase()}"
        else -> "${item.offsetMinutes} min ${item.relation.lowercase()} ${label(item.referenceType).lowercase()}"
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.name, fontWeight = FontWeight.Bold)
                    Text(whenText)
                }
                // The switch shows item.isEnabled and only reports the new value through onToggle,
                // so it changes on screen only when the caller passes an updated item.
                Switch(checked = item.isEnabled, onCheckedChange = onToggle)
            }
            Row {
                TextButton(onClick = onEdit, content = ComposableSingletons.editButtonContent)
                TextButton(onClick = onDelete, content = ComposableSingletons.deleteButtonContent)
            }
        }
    }
}

@Composable
private fun AlarmEditorDialog(alarm: BranchAlarmItem, creating: Boolean, onDismiss: () -> Unit, onSave: (BranchAlarmUpsertRequest) -> Unit) {
    // Every field is keyed on alarm, so opening the editor on another alarm starts from that
    // alarm's values, not from the last edits.
    var name by remember(alarm) { mutableStateOf(alarm.name) }
    var reference by remember(alarm) { mutableStateOf(alarm.referenceType) }
    var relation by remember(alarm) { mutableStateOf(alarm.relation) }
    // Minutes are edited as text and parsed only when saving.
    var minutes by remember(alarm) { mutableStateOf(alarm.offsetMinutes.toString()) }
    var time by remember(alarm) { mutableStateOf(alarm.fixedTime.orEmpty()) }
    // Recomputed when reference changes; a fixed reference shows the time field in place of the
    // relation and minutes fields.
    val fixed = reference == "FIXED_TIME"
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (creating) "Add alarm" else "Edit alarm") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, label = ComposableSingletons.alarmNameLabel, singleLine = true)
                // A reference outside these three codes highlights no chip until one is picked.
                ChoiceRow(listOf("DUTY_START", "DUTY_END", "FIXED_TIME"), reference) { reference = it }
                if (fixed) {
                    OutlinedTextField(time, { time = it }, label = ComposableSingletons.timeLabel, singleLine = true)
                } else {
                    ChoiceRow(listOf("BEFORE", "AFTER", "AT"), relation) { relation = it }
                    // Non-digits are dropped while typing, so parsing on save fails only on empty
                    // or too-long text such as "" or "99999999999", which become 0.
                    OutlinedTextField(minutes, { minutes = it.filter(Char::isDigit) }, label = ComposableSingletons.minutesLabel, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(BranchAlarmUpsertRequest(
                    branchId = alarm.branchId, name = name.trim(), referenceType = reference, relation = if (fixed) "AT" else relation,
                    offsetMinutes = if (fixed) 0 else minutes.toIntOrNull() ?: 0, fixedTime = time.trim().takeIf { fixed },
                    isEnabled = alarm.isEnabled, expectedVersion = alarm.version.ifBlank { null }
                ))
            }, content = ComposableSingletons.saveButtonText)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.cancelDialogButtonText) }
    )
}

@Composable
private fun ChoiceRow(options: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Scrolls sideways so that all chips stay reachable on a narrow dialog.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is selected when its code equals selected, and its text comes from label.
        options.forEach { FilterChip(selected = it == selected, onClick = { onSelect(it) }, label = { Text(label(it)) }) }
    }
}
