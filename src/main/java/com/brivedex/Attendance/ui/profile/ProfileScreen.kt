/*
 * Shows the stored employee profile and runs a password change through a dialog. Profile rows come
 * from preferenceManager plus the caller's current IP, and blank values are skipped. The dialog's
 * three fields, loading flag, error text and open flag are remembered holders at screen level.
 * submitPasswordChange receives these same holders together with the repository, so the dialog
 * redraws from whatever it writes into them. A non-null save message shows in green below the
 * cards, and an effect passes it to clearSaveMessageAfterDelay.
 */
package com.brivedex.Attendance.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.repository.AuthRepository
import com.brivedex.Attendance.ui.theme.BrandSkyBlue
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.brivedex.Attendance.ui.profile.ComposableSingletonsProfileScreenKt as Lambdas

/** The signed-in employee's details as stored at login, and the password change. */
@Composable
fun ProfileScreen(preferenceManager: PreferenceManager, currentIp: String, authRepository: AuthRepository, onBack: () -> Unit) {
    // The scope is tied to this composition, so a change still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val saveMessage = remember { mutableStateOf<String?>(null) }
    val showPasswordDialog = remember { mutableStateOf(false) }
    val passwordLoading = remember { mutableStateOf(false) }
    val passwordError = remember { mutableStateOf("") }
    // Three holders in the order current, new, confirm, destructured later in that same order; the
    // validation and the submit call depend on that order.
    val passwords = remember { List(3) { mutableStateOf("") } }

    // Keyed on the message value: each new non-null message restarts the effect and cancels any
    // earlier wait, and null does nothing.
    LaunchedEffect(saveMessage.value) { if (saveMessage.value != null) clearSaveMessageAfterDelay(saveMessage) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(Modifier.fillMaxWidth().background(BrandSkyBlue).padding(8.dp, 8.dp, 16.dp, 20.dp)) {
            IconButton(onClick = onBack, content = Lambdas.`lambda$1154916326`)
            // "Employee" is shown when no name is stored, and the email line is left out when
            // there is no email.
            Text(preferenceManager.userName ?: "Employee", Modifier.padding(start = 12.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            preferenceManager.userEmail?.let { Text(it, Modifier.padding(start = 12.dp), color = Color.White.copy(alpha = 0.85f)) }
        }
        Card(Modifier.fillMaxWidth().padding(16.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Label and value pairs in display order. A row is drawn only when its value is
                // neither null nor blank, so an empty currentIp hides the Current IP row.
                listOf(
                    "Employee ID" to preferenceManager.employeeId, "Phone" to preferenceManager.phoneNumber,
                    "Designation" to preferenceManager.designation, "Department" to preferenceManager.department,
                    "Branch" to preferenceManager.branchName, "Company" to preferenceManager.companyName,
                    "Joining date" to preferenceManager.joiningDate, "Current IP" to currentIp,
                ).forEach { (label, value) ->
                    if (!value.isNullOrBlank()) Row {
                        Text(label, Modifier.weight(1f), fontSize = 13.sp)
                        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Clears any earlier error before opening. The typed passwords are kept from earlier
        // openings because their holders live outside the dialog.
        Card(onClick = { passwordError.value = ""; showPasswordDialog.value = true }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Lambdas.`lambda$1502579711`()
                Spacer(Modifier.width(14.dp))
                Lambdas.`lambda$1370255966`()
            }
        }
        // Shown only while saveMessage is non-null.
        saveMessage.value?.let { Text(it, Modifier.padding(16.dp), color = StatusPresent, fontWeight = FontWeight.Bold) }
    }

    // The dialog exists only while the flag is true; dismissing it sets the flag to false but
    // leaves the typed values in passwords.
    if (showPasswordDialog.value) {
        // Destructuring takes the first three entries, which List(3) above guarantees exist.
        val (current, new, confirm) = passwords
        AlertDialog(
            onDismissRequest = { showPasswordDialog.value = false },
            title = Lambdas.`lambda$1370255966`,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(current.value, { current.value = it }, label = Lambdas.`lambda$-1070970835`, visualTransformation = PasswordVisualTransformation(), singleLine = true)
                    OutlinedTextField(new.value, { new.value = it }, label = Lambdas.`lambda$-560999466`, supportingText = Lambdas.`lambda$934516137`, visualTransformation = PasswordVisualTransformation(), singleLine = true)
                    OutlinedTextField(confirm.value, { confirm.value = it }, label = Lambdas.`lambda$-1896373195`, visualTransformation = PasswordVisualTransformation(), singleLine = true)
                    // An empty string means no error, so the message line shows only when the text
                    // is non-empty.
                    if (passwordError.value.isNotEmpty()) Text(passwordError.value, color = StatusAbsent, fontSize = 13.sp)
                }
            },
            confirmButton = {
                TextButton(enabled = !passwordLoading.value, onClick = {
                    passwordError.value = when {
                        // The checks run in order, so a blank field takes priority over a
                        // mismatch: an empty current password with new "a1" and confirm "a2"
                        // reports the fill-in message. Only an empty result lets the submit start.
                        passwords.any { it.value.isBlank() } -> "Please fill in all fields."
                        // Only the new and confirm values are compared; the current password is
                        // not checked here.
                        new.value != confirm.value -> "New passwords do not match."
                        else -> ""
                    }
                    if (passwordError.value.isEmpty()) {
                        // Set before launching, so the button disables and shows "Changing..." at
                        // once, which blocks a second tap while the request runs.
                        passwordLoading.value = true
                        // Retrofit resumes on its own thread; Main keeps the dialog's state writes on the UI thread.
                        scope.launch(Dispatchers.Main) {
                            // The field values are read when the coroutine starts; the remaining
                            // arguments are the state holders that submitPasswordChange can
                            // update.
                            submitPasswordChange(authRepository, current.value, new.value, preferenceManager, passwordLoading, showPasswordDialog, saveMessage, passwordError)
                        }
                    }
                }) { Text(if (passwordLoading.value) "Changing..." else "Change") }
            },
            dismissButton = { TextButton(onClick = { showPasswordDialog.value = false }, content = Lambdas.`lambda$-1137725693`) },
        )
    }
}
