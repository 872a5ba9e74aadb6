/*
 * Shows one employee's record and sends the admin's actions on it to EmployeeViewModel. The screen
 * starts a detail load for userId and then draws from two flows. uiState drives the progress bar,
 * the notice and whether the body's controls are enabled, while selectedEmployee supplies the
 * record. Deactivation and permanent delete first raise a confirmation dialog held in a local
 * flag, but activation and live tracking write at once. A new login goes from AccountForm into
 * createAccount, whose callback keeps any success text in local state before it reloads the
 * detail, because the reload replaces uiState.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivedex.Attendance.data.model.CreateAccountRequest
import com.brivedex.Attendance.data.model.SalaryTypeOption
import com.brivedex.Attendance.ui.components.EmployeePhoto

/**
 * One employee's record with the admin actions on it: activation, live tracking, login account,
 * password reset and permanent delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmployeeDetailScreen(viewModel: EmployeeViewModel, userId: Long, onEditClick: (Long) -> Unit, onBackClick: () -> Unit) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A selected employee left over from an earlier screen is ignored unless its employeeId
    // matches userId. While the load runs, the screen shows no record rather than another person's
    // data.
    val employee = viewModel.selectedEmployee.collectAsStateWithLifecycle().value?.takeIf { it.employeeId == userId }
    var confirmDeactivate by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // The reload after an account is created turns uiState back to Idle, so its message is kept here.
    var accountMessage by remember { mutableStateOf<String?>(null) }
    // Keyed on userId, so the load runs on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(userId) { viewModel.loadEmployeeDetail(userId) }
    // Any Loading state disables the switches and buttons in the body. They cannot start a second
    // write while one is in flight. The edit icon in the top bar is not affected.
    val busy = uiState is EmployeeUiState.Loading

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Employee Details", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBackClick, content = detailBackIcon) },
                actions = { if (employee != null) IconButton(onClick = { onEditClick(userId) }, content = editIcon) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            EmployeeNotice(uiState)
            // The whole body waits for the matching record. Until it arrives, only the progress
            // bar and the notice can show.
            if (employee != null) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    EmployeePhoto(employee.employeeId, employee.firstName, employee.hasPhoto, employee.photoVersion, 72.dp)
                    Column(Modifier.padding(start = 14.dp)) {
                        Text(employee.firstName, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                        Text(employee.branchName.orEmpty(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                    }
                }
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        DetailLine("Phone", employee.phone)
                        DetailLine("Email", employee.email)
                        DetailLine("Address", employee.address)
                        // take(10) keeps the first ten characters, which for an ISO date-time
                        // string is the date part. A null value stays null and DetailLine shows a
                        // dash.
                        DetailLine("Join date", employee.joinDate?.take(10))
                        DetailLine("Date of birth", employee.dateOfBirth?.take(10))
                        // The if-expression is the right operand of +, so the per-class part is
                        // added only for salary types that earnsPerClass accepts. For example,
                        // salary 1000 and rate 50 give "<label>: 1000 + 50 per class".
                        DetailLine("Salary", "${SalaryTypeOption.label(employee.salaryType)}: ${employee.salary}" +
                            if (SalaryTypeOption.earnsPerClass(employee.salaryType)) " + ${employee.perClassRate} per class" else "")
                        // With no schedule name the whole line is a dash, even if times exist. A
                        // missing time leaves that side of the en dash empty.
                        DetailLine("Schedule", employee.scheduleName?.let { "$it (${employee.timeIn.orEmpty()}–${employee.timeOut.orEmpty()})" })
                        // weeklyOff indexes WEEK_DAYS from 0 for Sunday, so 3 shows Wednesday. Any
                        // value outside 0..6 falls back to "None".
                        DetailLine("Weekly off", WEEK_DAYS.getOrNull(employee.weeklyOff) ?: "None")
                        employee.payrollSetupWarning?.let { Text(it, fontSize = 12.sp, color = Color(0xFFB45309)) }
                    }
                }
                // The switch keeps showing employee.isActive. Switching off only opens the
                // confirmation, so the switch stays on while the dialog is open.
                SwitchLine("Active", employee.isActive, !busy) { on ->
                    if (on) viewModel.setActive(userId, true) else confirmDeactivate = true
                }
                SwitchLine("Live tracking", employee.liveTrackingEnabled, !busy) { viewModel.setLiveTracking(userId, it) }
                // The login line reads the employee's email field. The reset button passes an
                // empty callback, so the screen learns the outcome only through uiState and
                // EmployeeNotice.
                if (employee.hasAccount) {
                    Text("Login: ${employee.email.orEmpty()}" + if (employee.isLocked) " (locked)" else "", fontSize = 14.sp)
                    accountMessage?.let { Text(it, fontSize = 13.sp, color = Color(0xFF059669)) }
                    Button(onClick = { viewModel.resetPassword(userId) {} }, enabled = !busy, modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7C3AED)), content = resetPasswordButtonLabel)
                } else {
                    AccountForm(busy) { email, password, role ->
                        viewModel.createAccount(CreateAccountRequest(userId, email, password, role)) {
                            // Read when createAccount calls back and before the reload below
                            // replaces uiState. Any state other than Success at that moment leaves
                            // the message null.
                            accountMessage = (viewModel.uiState.value as? EmployeeUiState.Success)?.message
                            // The reload updates hasAccount, so this branch swaps the form for the
                            // login line and the reset button.
                            viewModel.loadEmployeeDetail(userId)
                        }
                    }
                }
                // Only opens the confirmation. The delete itself runs from the dialog below.
                OutlinedButton(onClick = { confirmDelete = true }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                    Text("Delete Permanently", color = Color(0xFFB91C1C))
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold and appear over it while their flag is true. Each
    // button clears its flag before calling the view model, so the dialog closes whatever the
    // write's outcome.
    if (confirmDeactivate) AlertDialog(
        onDismissRequest = { confirmDeactivate = false },
        icon = personOffIcon,
        title = deactivateEmployeeTitle,
        text = deactivateWarning,
        confirmButton = {
            Button(onClick = { confirmDeactivate = false; viewModel.setActive(userId, false) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)), content = deactivateButtonLabel)
        },
        dismissButton = { OutlinedButton(onClick = { confirmDeactivate = false }, content = outlinedButtonCancelLabel) }
    )
    // permanentDelete receives onBackClick, so leaving the screen is up to that call rather than
    // to this click.
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        icon = deleteIcon,
        title = permanentDeleteTitle,
        text = permanentDeleteWarning,
        confirmButton = {
            Button(onClick = { confirmDelete = false; viewModel.permanentDelete(userId, onBackClick) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB91C1C)), content = deleteButtonLabel)
        },
        dismissButton = { TextButton(onClick = { confirmDelete = false }, content = deleteCancelLabel) }
    )
}

/**
 * Index 0 is Sunday. The list is shared within the package as the lookup for weeklyOff.
 */
internal val WEEK_DAYS = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

@Composable
private fun DetailLine(label: String, value: String?) {
    // The label takes 40% of the row width and the value 60%, so long values wrap within their
    // column.
    Row {
        Text(label, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), modifier = Modifier.weight(0.4f))
        // Null, empty and whitespace-only values all show as a dash.
        Text(value?.ifBlank { null } ?: "—", fontSize = 14.sp, modifier = Modifier.weight(0.6f))
    }
}

@Composable
private fun SwitchLine(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // Switch does not flip itself. onChange must change the caller's state, or the switch
        // stays as it is.
        Switch(checked, onChange, enabled = enabled)
    }
}

/**
 * Email, password and role of a new login for an employee who has none.
 */
@Composable
private fun AccountForm(busy: Boolean, onCreate: (String, String, String) -> Unit) {
    // The fields live in this composable, so they reset whenever the form leaves composition, for
    // example once a created account swaps it out.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("User") }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Login Account", fontWeight = FontWeight.Bold)
            OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = emailLabel, leadingIcon = emailIcon, singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = accountPasswordLabel, leadingIcon = accountLockIcon,
                singleLine = true, visualTransformation = PasswordVisualTransformation())
            // Role is limited to these two literals, and the display function shows each one as it
            // stands.
            PickerField(roleLabel, role, listOf("User", "Admin"), { it }, { role = it }, leadingIcon = adminPanelIcon)
            // Only the email is trimmed, and password and role go as typed. No field is checked
            // for blank before the request is sent.
            Button(onClick = { onCreate(email.trim(), password, role) }, enabled = !busy, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669)), content = createAccountButtonLabel)
        }
    }
}
