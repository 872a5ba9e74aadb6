/*
 * Runs a shared punch kiosk over KioskViewModel in two phases. The setup phase loads branches and
 * starts the kiosk with a chosen branch and a 4 to 6 digit PIN typed twice. The home phase keeps
 * the screen on and shows the branch's employees in a grid, filtered by shift and name. A tapped
 * employee goes through a confirmation, a live selfie challenge, and then submitPunch with the
 * latest location and Wi-Fi identity. punchState then drives a spoken result and one of three
 * result dialogs. Leaving, by the exit action or by Back, needs verifyPin to pass before exitKiosk
 * and onBackClick run.
 */
package com.brivedex.Attendance.ui.kiosk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.KioskEmployee
import com.brivedex.Attendance.ui.attendance.BanglaVoice
import com.brivedex.Attendance.ui.attendance.KIOSK_SELFIE_CHALLENGES
import com.brivedex.Attendance.ui.attendance.LiveSelfieChallengeDialog
import com.brivedex.Attendance.ui.attendance.SelfieVoiceGuide
import com.brivedex.Attendance.ui.attendance.randomSelfieChallenge
import com.brivedex.Attendance.ui.components.AppLanguage
import com.brivedex.Attendance.ui.components.EmployeePhoto
import com.brivedex.Attendance.ui.components.tr
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.statusAbsent
import com.brivedex.Attendance.ui.theme.statusPresent
import com.brivedex.Attendance.utils.NetworkUtils
import com.brivedex.Attendance.ui.kiosk.ComposableSingletonsKioskScreenKt as Lambdas

/**
 * Kiosk mode: an admin picks a branch and sets the exit PIN; the branch's employees then punch on
 * this device with a live selfie, and leaving asks for the PIN again.
 */
@Composable
fun KioskScreen(viewModel: KioskViewModel, onBackClick: () -> Unit) {
    // isActive is read once into local state, so only the setup callback switches the phase, not a
    // later change inside the view model.
    var active by remember { mutableStateOf(viewModel.isActive) }
    if (active) KioskHome(viewModel, onBackClick) else KioskSetup(viewModel, onBackClick) { active = true }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun KioskSetup(viewModel: KioskViewModel, onBackClick: () -> Unit, onStarted: () -> Unit) {
    val context = LocalContext.current
    val state by viewModel.listState.collectAsStateWithLifecycle()
    var branch by remember { mutableStateOf<BranchOption?>(null) }
    var pin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    var voiceMissing by remember { mutableStateOf(false) }
    // Runs once on entry: it loads the branch list and checks whether a Bangla voice is installed.
    LaunchedEffect(Unit) {
        viewModel.loadBranches()
        voiceMissing = !BanglaVoice.isInstalled(context)
    }
    Scaffold(topBar = {
        TopAppBar(title = Lambdas.`lambda$919300705`,
            navigationIcon = { IconButton(onClick = onBackClick, content = Lambdas.`lambda$_1148322334`) })
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Card(Modifier.fillMaxWidth()) { Lambdas.`lambda$_1996835777`() }
            state.loadError?.let { Text(it, color = statusAbsent, fontSize = 13.sp) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a chip replaces the choice. No chip clears it back to none.
                state.branches.forEach { b -> FilterChip(branch == b, { branch = b }, { Text(b.name) }) }
            }
            // NumberPassword brings up a masked digit keyboard but does not restrict what can be
            // typed, so the button's check below still tests for digits.
            val pinKeyboard = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
            OutlinedTextField(pin, { pin = it }, Modifier.fillMaxWidth(), label = Lambdas.`lambda$_1982272032`, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), keyboardOptions = pinKeyboard)
            OutlinedTextField(confirmPin, { confirmPin = it }, Modifier.fillMaxWidth(), label = Lambdas.`lambda$_1526058167`, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), keyboardOptions = pinKeyboard)
            // branch is a delegated var, so it is copied to a local val that the null check and
            // the click lambda both read.
            val chosen = branch
            // Enabled only with a branch chosen and a PIN of 4 to 6 digits that matches its
            // confirmation. "1234" twice enables it, while "123" or "12a4" does not. onStarted
            // switches the phase straight after start without waiting for any result.
            Button(onClick = { chosen?.let { viewModel.start(it, pin); onStarted() } }, Modifier.fillMaxWidth().height(52.dp),
                enabled = chosen != null && pin.length in 4..6 && pin.all(Char::isDigit) && pin == confirmPin,
                content = Lambdas.`lambda$124132938`)
            // Shown only if the check on entry found no Bangla voice. It is not re-checked after
            // the install screen returns.
            if (voiceMissing) OutlinedButton(onClick = { BanglaVoice.openInstall(context) }, Modifier.fillMaxWidth(), content = Lambdas.`lambda$1117620833`)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun KioskHome(viewModel: KioskViewModel, onBackClick: () -> Unit) {
    val context = LocalContext.current
    val state by viewModel.listState.collectAsStateWithLifecycle()
    val punch by viewModel.punchState.collectAsStateWithLifecycle()
    // Kept as a holder so each grid tile can set the employee to confirm.
    val confirmEmployee = remember { mutableStateOf<KioskEmployee?>(null) }
    var selfieFor by remember { mutableStateOf<KioskEmployee?>(null) }
    var search by remember { mutableStateOf("") }
    // null means all shifts. Otherwise it holds the scheduleId of the chosen chip.
    var shiftId by remember { mutableStateOf<Long?>(null) }
    var showExit by remember { mutableStateOf(false) }
    // One voice guide per entry into composition, fixed to English. The effect below shuts it down
    // when this composable leaves.
    val voice = remember { SelfieVoiceGuide(context, AppLanguage.ENGLISH) }
    DisposableEffect(voice) { onDispose { voice.shutdown() } }
    // Adds the keep-screen-on flag to the hosting Activity's window. If the context is not an
    // Activity, window is null and nothing is set. KeepScreenOnDisposable, given the same window,
    // is this effect's disposal.
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposable(window)
    }
    // Refreshes the employee list once on entry.
    LaunchedEffect(Unit) { viewModel.refreshEmployees() }
    // Leaving goes through the exit PIN, Back included.
    BackHandler { showExit = true }
    // The result is spoken as well as shown.
    LaunchedEffect(punch) {
        // Speaks once for each new punch state. A success reads the name and then the same text
        // the dialog shows. A failure reads only messageEn, although the dialog chooses between
        // Bangla and English through tr.
        when (val p = punch) {
            is KioskPunchState.Success -> voice.speak("${p.employee.name}. ${punchResultText(p)}")
            is KioskPunchState.Failed -> voice.speak(p.messageEn)
            else -> {}
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(viewModel.branchName, fontWeight = FontWeight.Bold) },
            actions = {
                IconButton(onClick = { viewModel.refreshEmployees() }, content = Lambdas.`lambda$1274677741`)
                IconButton(onClick = { showExit = true }, content = Lambdas.`lambda$_2067883868`)
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlue, titleContentColor = Color.White)
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The bar shows while the list loads or a punch is being submitted.
            if (state.isLoading || punch is KioskPunchState.Submitting) LinearProgressIndicator(Modifier.fillMaxWidth())
            state.loadError?.let { message ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(message, color = statusAbsent, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // Retries the employee load from the error row.
                    TextButton(onClick = { viewModel.refreshEmployees() }, content = Lambdas.`lambda$_546982214`)
                }
            }
            OutlinedTextField(search, { search = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                label = Lambdas.`lambda$1738826894`, leadingIcon = Lambdas.`lambda$737771023`, singleLine = true,
                trailingIcon = if (search.isEmpty()) null else { { IconButton(onClick = { search = "" }, content = Lambdas.`lambda$_1894183544`) } })
            // Shift chips come from the loaded employees with scheduleId above zero. A schedule
            // named Morning with 09:00 and 17:00 is labelled "Morning 09:00–17:00", with no timeIn
            // it is just "Morning", and with no name it is the times alone. distinct removes
            // repeats by KioskShift's equality.
            val shifts = state.employees.filter { it.scheduleId > 0 }.map { e ->
                KioskShift(e.scheduleId, listOfNotNull(e.scheduleName, e.timeIn?.let { "$it–${e.timeOut.orEmpty()}" }).joinToString(" "))
            }.distinct()
            // The chip row appears only when at least one shift exists. The first chip resets the
            // filter to all shifts.
            if (shifts.isNotEmpty()) Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(shiftId == null, { shiftId = null }, Lambdas.`lambda$_1514703871`)
                shifts.forEach { s -> FilterChip(shiftId == s.id, { shiftId = s.id }, { Text(s.label) }) }
            }
            // A tile shows if it matches the chosen shift's scheduleId (or no shift is chosen) and
            // its name contains the trimmed search, ignoring case. An empty search matches every
            // name.
            val shown = state.employees.filter { (shiftId == null || it.scheduleId == shiftId) && it.name.contains(search.trim(), true) }
            LazyVerticalGrid(GridCells.Adaptive(150.dp), contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by employeeId, so tiles keep their identity as the list refreshes.
                items(shown.size, key = { shown[it].employeeId }) { index -> KioskHomeEmployeeItem(shown, confirmEmployee, index) }
            }
        }
    }

    // Confirming closes this dialog and passes the device's newest cached fix (null without
    // permission) to updateLocation. Only then does it open the selfie step for that employee.
    confirmEmployee.value?.let { e ->
        AlertDialog(onDismissRequest = { confirmEmployee.value = null },
            confirmButton = { Button(onClick = { confirmEmployee.value = null; viewModel.updateLocation(lastKnownLocation(context)); selfieFor = e }, content = Lambdas.`lambda$1853375307`) },
            dismissButton = { TextButton(onClick = { confirmEmployee.value = null }, content = Lambdas.`lambda$374045660`) },
            icon = { EmployeePhoto(e.employeeId, e.name, e.hasPhoto, e.photoVersion, 72.dp) },
            title = { Text(e.name, fontWeight = FontWeight.Bold) },
            text = { Text("Punch ${e.nextEntryType}") })
    }
    // remember(e) draws one challenge per employee while the dialog stays open, so recomposition
    // does not switch it. When the proof is ready, the dialog is closed before submitPunch runs
    // with the proof and the Wi-Fi identity, so a second proof cannot arrive for the same open
    // dialog.
    selfieFor?.let { e ->
        LiveSelfieChallengeDialog(
            challenge = remember(e) { randomSelfieChallenge(KIOSK_SELFIE_CHALLENGES) },
            reasonProvider = { "" },
            onProofReady = { proof ->
                selfieFor = null
                viewModel.submitPunch(e, proof, NetworkUtils.getWifiIdentity(context))
            },
            // The dialog shows the camera's error itself and stays open until closed.
            onError = {},
            onProcessingChanged = {},
            onDismiss = { selfieFor = null },
            challengePool = KIOSK_SELFIE_CHALLENGES,
            headline = e.name,
        )
    }
    // The result dialogs follow punchState. Each one's dismiss path calls dismissResult through a
    // lambda remembered per viewModel.
    when (val p = punch) {
        is KioskPunchState.Success -> {
            // Both an outside tap and the button end in dismissResult.
            val dismiss = remember(viewModel) { DismissResultAction(viewModel) }
            AlertDialog(onDismissRequest = dismiss, confirmButton = { Button(onClick = dismiss, content = Lambdas.`lambda$1974389637`) },
                icon = { Icon(Icons.Default.CheckCircle, null, tint = statusPresent) },
                title = { Text(p.employee.name, fontWeight = FontWeight.Bold) },
                text = { Text(punchResultText(p), fontSize = 16.sp) })
        }
        is KioskPunchState.Failed -> {
            // With canRetry, the main button retries through RetryAction and dismissing moves to a
            // text button. Otherwise a single button dismisses.
            val dismiss = remember(viewModel) { DismissResultAction(viewModel) }
            AlertDialog(onDismissRequest = dismiss,
                confirmButton = {
                    if (p.canRetry) Button(onClick = remember(viewModel) { RetryAction(viewModel) }, content = Lambdas.`lambda$_1690948315`)
                    else Button(onClick = dismiss, content = Lambdas.`lambda$_297601682`)
                },
                dismissButton = { if (p.canRetry) TextButton(onClick = dismiss, content = Lambdas.`lambda$_1593891916`) },
                icon = Lambdas.`lambda$1727419165`, title = Lambdas.`lambda$842683358`,
                text = { Text("${p.employee.name}: ${tr(p.messageBn, p.messageEn)}") })
        }
        is KioskPunchState.ConfirmRepeat -> {
            // A repeat punch needs explicit confirmation through ConfirmRepeatAction. The text
            // gives the earlier entry, its time and how long ago it was, for example "IN at 09:02,
            // 5 min ago. Record OUT now?".
            val dismiss = remember(viewModel) { DismissResultAction(viewModel) }
            AlertDialog(onDismissRequest = dismiss,
                confirmButton = { Button(onClick = remember(viewModel) { ConfirmRepeatAction(viewModel) }, content = Lambdas.`lambda$_1633419061`) },
                dismissButton = { TextButton(onClick = dismiss, content = Lambdas.`lambda$482112410`) },
                icon = Lambdas.`lambda$1253393182`, title = Lambdas.`lambda$368657375`,
                text = { Text("${p.employee.name}: ${p.existingType} at ${p.existingTime}, ${p.minutesAgo} min ago. Record ${p.nextType} now?") })
        }
        else -> {}
    }
    if (showExit) {
        // exitPin and wrongPin are remembered inside the if, so they are dropped when the dialog
        // closes and start fresh each time it opens.
        var exitPin by remember { mutableStateOf("") }
        var wrongPin by remember { mutableStateOf(false) }
        // A wrong PIN clears the field and flags the error, and typing again clears the flag. A
        // correct PIN calls exitKiosk and then onBackClick. Dismissing only hides the dialog and
        // keeps the kiosk running.
        AlertDialog(onDismissRequest = { showExit = false },
            confirmButton = {
                Button(onClick = {
                    if (viewModel.verifyPin(exitPin)) { viewModel.exitKiosk(); onBackClick() } else { wrongPin = true; exitPin = "" }
                }, content = Lambdas.`lambda$1423852810`)
            },
            dismissButton = { TextButton(onClick = { showExit = false }, content = Lambdas.`lambda$_1957507365`) },
            icon = Lambdas.`lambda$933418199`, title = Lambdas.`lambda$_2022785674`,
            text = {
                OutlinedTextField(exitPin, { exitPin = it; wrongPin = false }, label = { Text("Exit PIN") }, singleLine = true,
                    isError = wrongPin, supportingText = if (wrongPin) { { Text("Wrong PIN") } } else null,
                    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
            })
    }
}

/** What the server recorded: the entry and its time, lateness, and whether an admin must approve it. */
private fun punchResultText(p: KioskPunchState.Success): String = buildString {
    // "IN", "09:12", 12 minutes late and awaiting approval give "IN recorded at 09:12. 12 min
    // late. Waiting for admin approval.". Zero or negative lateness adds nothing.
    append("${p.entryType} recorded at ${p.time}.")
    if (p.lateByMinutes > 0) append(" ${p.lateByMinutes} min late.")
    if (p.waitingForApproval) append(" Waiting for admin approval.")
}

/** One employee's tile: photo, name and today's last entry. */
@Composable
fun KioskEmployeeCard(employee: KioskEmployee, onClick: () -> Unit) {
    // This Card overload makes the whole tile the click target.
    Card(onClick, Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)) {
            EmployeePhoto(employee.employeeId, employee.name, employee.hasPhoto, employee.photoVersion, 72.dp)
            Text(employee.name, fontWeight = FontWeight.Bold, fontSize = 15.sp, textAlign = TextAlign.Center, maxLines = 2)
            // equals with ignoreCase accepts a null receiver and returns false, so an employee
            // with no entry counts as not in.
            val isIn = employee.lastEntryType.equals("IN", true)
            // "OUT" at 18:05 shows "Last: OUT 18:05" in the muted colour, "IN" uses the present
            // colour, and no entry shows "No entry yet".
            Text(employee.lastEntryType?.let { "Last: $it ${employee.lastPunchTime.orEmpty()}" } ?: "No entry yet", fontSize = 12.sp,
                color = if (isIn) statusPresent else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        }
    }
}

/** The newest fix any enabled provider holds, sent with the kiosk's next punch; null without location permission. */
private fun lastKnownLocation(context: Context): Location? {
    // Only the coarse location permission is checked before cached fixes are read.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null
    // Returns null if the location service is unavailable.
    val manager = context.getSystemService(LocationManager::class.java) ?: return null
    // Takes the cached fix of each enabled provider, skips providers with none, and keeps the fix
    // with the largest time. No new fix is requested, so the result can be old, and it is null
    // when no enabled provider has a fix.
    return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
}
