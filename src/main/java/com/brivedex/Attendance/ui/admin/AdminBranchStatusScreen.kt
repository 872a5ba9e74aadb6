/*
 * Shows an admin view of one branch for a chosen day: a header with date navigation, search and
 * status counts, an optional settings panel for the branch office network and its routers, and one
 * card per employee. Data comes from AdminViewModel flows, collected with lifecycle awareness.
 * Every edit goes back through view-model calls that carry the branchId. Screen-local UI state
 * lives in remember blocks in AdminBranchStatusScreen: the search text, the settings toggle, the
 * router being edited and the employee whose history is open. Children receive some of it as
 * MutableState so they can set it. OfficeNetworkFields is shared by the branch card and the router
 * dialog. Each caller owns its own field states, keyed on the object being edited.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.BranchEmployeeStatus
import com.brivedex.Attendance.data.model.BranchOfficeNetworkSettings
import com.brivedex.Attendance.data.remote.OfficeNetworkDto
import com.brivedex.Attendance.data.repository.AdminRepository
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.admin.ComposableSingletonsAdminBranchStatusScreenKt as Lambdas
import com.brivedex.Attendance.ui.attendance.YearMonth
import com.brivedex.Attendance.ui.team.TeamEmployeeHistory
import com.brivedex.Attendance.ui.theme.BrandBlueDark
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import com.brivedex.Attendance.ui.theme.StatusWeeklyOff
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.utils.NetworkUtils
import java.util.Calendar

/**
 * Module-wide name for the absent colour, used here for Absent badges, OUT punches and disabled
 * routers.
 */
internal val AbsentRed = StatusAbsent

/**
 * The only choices the mode dropdown offers, stored as raw strings. A mode from the server outside
 * this list still shows in the read-only field, but once changed it cannot be picked again.
 */
private val VALIDATION_MODES = listOf("IP_ONLY", "WIFI_ONLY", "IP_OR_WIFI", "IP_AND_WIFI")

/**
 * One branch for the selected day: each employee's status and punches, and, behind the settings
 * icon, the branch's office network and routers.
 */
@Composable
fun AdminBranchStatusScreen(
    branchId: Int,
    branchName: String,
    preferenceManager: PreferenceManager,
    adminRepository: AdminRepository,
    attendanceRepository: AttendanceRepository,
    onBack: () -> Unit
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so recomposition
    // reuses it. The factory is only consulted when no instance exists yet.
    val vm: AdminViewModel = viewModel(factory = AdminViewModelFactory(preferenceManager, adminRepository))
    val employees by vm.employeeStatusList.collectAsStateWithLifecycle()
    val isLoading by vm.isLoading.collectAsStateWithLifecycle()
    val date by vm.selectedDate.collectAsStateWithLifecycle()
    val network by vm.branchOfficeNetwork.collectAsStateWithLifecycle()
    val saving by vm.isBranchOfficeSaving.collectAsStateWithLifecycle()
    val snackbarMessage by vm.snackbarMessage.collectAsStateWithLifecycle()
    val error by vm.errorMessage.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    var search by remember { mutableStateOf("") }
    var showSettings by remember { mutableStateOf(false) }
    val editingRouter = remember { mutableStateOf<OfficeNetworkDto?>(null) }
    val historyEmployee = remember { mutableStateOf<BranchEmployeeStatus?>(null) }

    // Keyed on branchId, so both loads run on first composition and run again if this screen is
    // reused for another branch. The network settings are loaded up front even while the settings
    // panel is hidden.
    LaunchedEffect(branchId) {
        vm.loadBranchEmployeeStatus(branchId)
        vm.loadBranchOfficeNetwork(branchId)
    }
    // showSnackbar suspends until the snackbar is gone, so the message is cleared only after it
    // has been displayed. Clearing lets the same text show again later. A new message changes the
    // key and cancels the one being shown.
    LaunchedEffect(snackbarMessage) { snackbarMessage?.let { snackbar.showSnackbar(it); vm.clearSnackbar() } }
    LaunchedEffect(error) { error?.let { snackbar.showSnackbar(it); vm.clearError() } }
    // When an employee is chosen, this screen is replaced entirely by their history for the month
    // of the selected date. The early return skips the list and the router dialog. Calendar.MONTH
    // is zero-based, so a date in March gives 2 + 1 = 3. The history's close callback resets the
    // state and brings this list back.
    historyEmployee.value?.let {
        TeamEmployeeHistory(preferenceManager, attendanceRepository, branchId, it.employeeId,
            YearMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1)) { historyEmployee.value = null }
        return
    }

    // A blank query shows everyone. Otherwise the trimmed query is matched case-insensitively
    // against the name and as a plain substring of the phone number, where a missing phone counts
    // as empty. For example " ram " matches "Ramesh". The header counts below use the unfiltered
    // list, so searching never changes them.
    val shown = employees.filter {
        search.isBlank() || it.employeeName.contains(search.trim(), true) || it.phoneNumber.orEmpty().contains(search.trim())
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header is an ordinary list item, so it scrolls away with the cards instead of
            // staying pinned.
            item {
                Column(
                    Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(BrandBlueDark, brandBlue)))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onBack, content = Lambdas.`lambda$1881645661`)
                        Text(branchName, Modifier.weight(1f), color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
                        // Toggles the settings panel that is inserted between the header and the
                        // employee cards.
                        IconButton(onClick = { showSettings = !showSettings }, content = Lambdas.`lambda$_1320965588`)
                    }
                    // Both date callbacks pass branchId along with the new date or step, so the
                    // view model knows which branch the change applies to.
                    SelectedDateBar(date, { vm.moveSelectedDate(it, branchId) }, { vm.setSelectedDate(it, branchId) })
                    TextField(
                        value = search,
                        onValueChange = { search = it },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        placeholder = Lambdas.`lambda$_938095921`,
                        leadingIcon = Lambdas.`lambda$2001370960`,
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.White.copy(alpha = 0.15f),
                            unfocusedContainerColor = Color.White.copy(alpha = 0.15f),
                            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                    // The statuses are counted by exact string match, so any status other than
                    // these three is counted in no badge.
                    Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        StatBadge("${employees.count { it.status == "Present" }} Present", Color.White)
                        StatBadge("${employees.count { it.status == "Late" }} Late", Color.White)
                        StatBadge("${employees.count { it.status == "Absent" }} Absent", Color.White)
                    }
                }
                // One bar covers both list loading and network saves.
                if (isLoading || saving) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // The settings items come before the employee items, so opening the panel pushes the
            // staff list down.
            if (showSettings) {
                item { OfficeNetworkCard(branchId, network, saving, vm) }
                item {
                    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Office routers", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold)
                        // A default OfficeNetworkDto opens the dialog for a new router. The dialog
                        // titles it "New router" when its id is 0.
                        TextButton(onClick = { editingRouter.value = OfficeNetworkDto() }, content = Lambdas.`lambda$_2090803862`)
                    }
                }
                // The list stays empty until the network settings have loaded, so the empty-state
                // item also shows during loading.
                val routers = network?.officeNetworks.orEmpty()
                if (routers.isEmpty()) item { Lambdas.`lambda$_1959931585`() }
                // Lazy list keys must be unique across the whole list, and the prefix keeps router
                // ids apart from the other item keys. Disabling sends only this router's id
                // together with the branch.
                items(routers, key = { "router-${it.id}" }) { router ->
                    RouterRow(router, saving, { editingRouter.value = router }) { vm.disableBranchOfficeRouter(branchId, router.id) }
                }
            }
            // The count is the size of the filtered list, so the key, content type and content all
            // index into shown rather than employees. historyEmployee is handed down so that a
            // card's History button can swap in the history view above.
            items(
                count = shown.size,
                key = BranchEmployeeStatusKey(shown) { it.employeeId },
                contentType = BranchEmployeeStatusContentType(shown, BranchEmployeeStatusNullDefault)
            ) { BranchEmployeeStatusContent(shown, historyEmployee)(this, it) }
            // The empty message waits until loading ends, so an empty list during a fetch does not
            // claim there is no staff. It also appears when the search excludes everyone.
            if (!isLoading && shown.isEmpty()) {
                item { Text("No staff found.", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)) }
            }
        }
    }

    // The dialog is composed after the Scaffold and overlays it. A save sends the router's id and
    // keeps its current isActive value. The dialog closes only when the view model reports
    // success, so a failed save keeps the typed values for another try.
    editingRouter.value?.let { router -> RouterDialog(router, network?.currentPublicIp.orEmpty(), saving, { editingRouter.value = null }) { name, ip, mode, ssid, bssid ->
        vm.saveBranchOfficeRouter(branchId, router.id, name, ip, mode, ssid, bssid, router.isActive) { ok -> if (ok) editingRouter.value = null }
    } }
}

/** One employee's status for the day, the day's punches and the last known live position. */
@Composable
fun EmployeeStatusCard(status: BranchEmployeeStatus, onHistory: (BranchEmployeeStatus) -> Unit) {
    // Late uses the weekly-off colour. Any status outside the three known ones falls back to a
    // dimmed onSurface tone, which also tints the border below.
    val cs = MaterialTheme.colorScheme
    val tone = when (status.status) {
        "Present" -> StatusPresent
        "Late" -> StatusWeeklyOff
        "Absent" -> AbsentRed
        else -> cs.onSurface.copy(alpha = 0.55f)
    }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(14.dp),
        color = cs.surface,
        border = BorderStroke(1.dp, tone.copy(alpha = 0.3f))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(status.employeeName, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    // The phone line is omitted entirely when there is no number, not shown blank.
                    status.phoneNumber?.let { Text(it, fontSize = 12.sp, color = cs.onSurface.copy(alpha = 0.6f)) }
                }
                StatBadge(status.status, tone)
                TextButton(onClick = { onHistory(status) }) { Text("History") }
            }
            // The punch row is skipped when there are no punches, so a card with none has no empty
            // gap.
            if (status.punchList.isNotEmpty()) {
                @OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Punches are shown in list order, IN in the present colour and OUT in the
                    // absent colour.
                    status.punchList.forEach { StatBadge("${if (it.isIn) "IN" else "OUT"} ${it.timeText}", if (it.isIn) StatusPresent else AbsentRed) }
                }
            }
            // The location row needs both coordinates. The address is preferred, otherwise the
            // coordinates are shown to five decimals, for example 12.9716 and 77.5946 give
            // "12.97160, 77.59460". listOfNotNull drops a missing update time, and "live" is
            // appended only while liveActive is true.
            if (status.liveLatitude != null && status.liveLongitude != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Lambdas.`lambda$_1076361361`()
                    Spacer(Modifier.width(6.dp))
                    Text(
                        listOfNotNull(
                            status.liveAddress ?: "%.5f, %.5f".format(status.liveLatitude, status.liveLongitude),
                            status.liveUpdatedAtUtc, if (status.liveActive) "live" else null
                        ).joinToString(" • "),
                        fontSize = 12.sp, color = cs.onSurface.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}

/** The branch's primary office network: validation mode, office IP and Wi-Fi. */
@Composable
private fun OfficeNetworkCard(
    branchId: Int,
    network: BranchOfficeNetworkSettings?,
    saving: Boolean,
    vm: AdminViewModel
) {
    // The field states are keyed on network, so a new settings object from the view model resets
    // unsaved edits. Without settings the mode defaults to IP_ONLY and the text fields start
    // empty.
    val mode = remember(network) { mutableStateOf(network?.officeValidationMode ?: "IP_ONLY") }
    val ip = remember(network) { mutableStateOf(network?.officeIp.orEmpty()) }
    val ssid = remember(network) { mutableStateOf(network?.officeWifiSsid.orEmpty()) }
    val bssid = remember(network) { mutableStateOf(network?.officeWifiBssid.orEmpty()) }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Office network", fontWeight = FontWeight.ExtraBold)
            OfficeNetworkFields(false, mode, ip, ssid, bssid, network?.currentPublicIp.orEmpty())
            // Saving stays disabled until settings have loaded, so the defaults above are never
            // sent as real values. The empty callback ignores the result.
            Button(
                onClick = { vm.saveBranchOfficeNetwork(branchId, ip.value, mode.value, ssid.value, bssid.value) {} },
                enabled = !saving && network != null,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save network") }
        }
    }
}

/**
 * Shows one router with its mode, IP and SSID joined by bullets, dropping blank parts; a router
 * with no SSID shows only mode and IP. The disable button exists only for active routers. Both
 * buttons are disabled while any save is running.
 */
@Composable
private fun RouterRow(router: OfficeNetworkDto, saving: Boolean, onEdit: () -> Unit, onDisable: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        color = cs.surface,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.12f))
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Lambdas.`lambda$_1135848192`()
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(router.routerName, fontWeight = FontWeight.Bold)
                Text(
                    listOf(router.validationMode, router.networkIp, router.wifiSsid).filter { it.isNotBlank() }.joinToString(" • "),
                    fontSize = 12.sp, color = cs.onSurface.copy(alpha = 0.6f)
                )
                Text(if (router.isActive) "Active" else "Disabled", fontSize = 11.sp, color = if (router.isActive) StatusPresent else AbsentRed)
            }
            // The semantics description names the router, so screen readers can tell apart the
            // edit buttons of different rows.
            IconButton(onClick = onEdit, Modifier.semantics { contentDescription = "Edit ${router.routerName}" }, enabled = !saving, content = Lambdas.`lambda$_337420203`)
            if (router.isActive) {
                IconButton(onClick = onDisable, Modifier.semantics { contentDescription = "Disable ${router.routerName}" }, enabled = !saving, content = Lambdas.`lambda$1739734348`)
            }
        }
    }
}

/**
 * Edits one router, new or existing. The fields are keyed on the router object, so opening a
 * different router starts from that router's values. Save needs a non-blank name and no save in
 * progress, and it passes all five values to onSave without closing the dialog itself.
 */
@Composable
private fun RouterDialog(
    router: OfficeNetworkDto,
    currentPublicIp: String,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, ip: String, mode: String, ssid: String, bssid: String) -> Unit
) {
    var name by remember(router) { mutableStateOf(router.routerName) }
    val mode = remember(router) { mutableStateOf(router.validationMode) }
    val ip = remember(router) { mutableStateOf(router.networkIp) }
    val ssid = remember(router) { mutableStateOf(router.wifiSsid) }
    val bssid = remember(router) { mutableStateOf(router.wifiBssid) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (router.id == 0) "New router" else "Edit router", fontWeight = FontWeight.ExtraBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    name, { name = it }, Modifier.fillMaxWidth(),
                    label = Lambdas.`lambda$1872390539`, leadingIcon = Lambdas.`lambda$160141`, singleLine = true
                )
                OfficeNetworkFields(true, mode, ip, ssid, bssid, currentPublicIp)
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name, ip.value, mode.value, ssid.value, bssid.value) }, enabled = !saving && name.isNotBlank()) {
                Text("Save")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = Lambdas.`lambda$696219260`) }
    )
}

/** Mode, IP and Wi-Fi fields shared by the branch network and a router; "Use" fills in what this device sees. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OfficeNetworkFields(
    router: Boolean,
    mode: MutableState<String>,
    ip: MutableState<String>,
    ssid: MutableState<String>,
    bssid: MutableState<String>,
    currentPublicIp: String
) {
    // The context is only needed for the Wi-Fi lookup below. The router flag changes labels and
    // icons only; both callers' states are written the same way.
    val context = LocalContext.current
    var expanded by remember { mutableStateOf(false) }
    // The mode field is read-only and anchors the menu, so a mode can only be chosen from
    // VALIDATION_MODES, never typed.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = mode.value, onValueChange = {}, readOnly = true,
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
            label = if (router) Lambdas.`lambda$_1602711371` else Lambdas.`lambda$_51839175`,
            leadingIcon = if (router) Lambdas.`lambda$_2145029193` else Lambdas.`lambda$854975607`,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
        )
        // Picking an option writes the caller's mode state and closes the menu in the same click.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            VALIDATION_MODES.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { mode.value = option; expanded = false })
            }
        }
    }
    // The fill-in button and the hint appear only when a current public IP is known. The button
    // copies that IP into the field, replacing whatever was typed.
    OutlinedTextField(
        ip.value, { ip.value = it }, Modifier.fillMaxWidth(),
        label = { Text(if (router) "Network IP" else "Office IP") },
        leadingIcon = if (router) Lambdas.`lambda$_422205962` else Lambdas.`lambda$1991448929`,
        trailingIcon = if (currentPublicIp.isBlank()) null else ({
            TextButton(onClick = { ip.value = currentPublicIp }, content = if (router) Lambdas.`lambda$1094248207` else Lambdas.`lambda$52520232`)
        }),
        supportingText = if (currentPublicIp.isBlank()) null else ({ Text("This device's public IP: $currentPublicIp") }),
        singleLine = true
    )
    OutlinedTextField(
        ssid.value, { ssid.value = it }, Modifier.fillMaxWidth(),
        label = { Text("Wi-Fi name (SSID)") }, placeholder = Lambdas.`lambda$_695295559`,
        leadingIcon = if (router) Lambdas.`lambda$270327465` else Lambdas.`lambda$_1386199528`, singleLine = true
    )
    OutlinedTextField(
        bssid.value, { bssid.value = it }, Modifier.fillMaxWidth(),
        label = { Text("Router MAC (BSSID)") }, placeholder = Lambdas.`lambda$887056506`,
        leadingIcon = if (router) Lambdas.`lambda$_57752750` else Lambdas.`lambda$196152537`, singleLine = true
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Reads the device's current Wi-Fi identity and overwrites only the values that come back
        // non-blank. When the device reports no SSID or BSSID, the typed values stay as they were.
        OutlinedButton(onClick = {
            val wifi = NetworkUtils.getWifiIdentity(context)
            if (wifi.ssid.isNotBlank()) ssid.value = wifi.ssid
            if (wifi.bssid.isNotBlank()) bssid.value = wifi.bssid
        }, content = Lambdas.`lambda$45747981`)
        Spacer(Modifier.size(8.dp))
        // Clears both Wi-Fi fields but leaves the IP and mode untouched.
        TextButton(onClick = { ssid.value = ""; bssid.value = "" }, content = Lambdas.`lambda$_54288169`)
    }
}
