/*
 * Drives a sign-in form from LoginViewModel's state flow. The typed email and password live in
 * saveable local state, and both the keyboard Done action and the button send the same login
 * request. While the state is Loading, the fields and buttons are disabled and the button shows a
 * spinner; an Error state shows its message under the fields. When the state becomes Success, an
 * effect calls onLoginSuccess, and the biometric button is composed only when the view model
 * reports it as available.
 */
package com.brivedex.Attendance.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivedex.Attendance.R
import com.brivedex.Attendance.ui.components.formKeyboardActions
import com.brivedex.Attendance.ui.theme.brandSkyBlue

/** Email and password sign-in, and biometric sign-in once it was switched on; a success calls onLoginSuccess. */
@Composable
fun LoginScreen(viewModel: LoginViewModel, onLoginSuccess: () -> Unit, onBiometricLogin: () -> Unit) {
    // collectAsStateWithLifecycle pauses collection while the screen is below the started state,
    // then resumes with the latest state when it comes back.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed values across configuration changes such as rotation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    val loading = uiState is LoginUiState.Loading
    // A single shared lambda lets the Done key and the Sign In button submit the same way, reading
    // the current field values when it runs.
    val submit = { viewModel.login(email, password) }
    // Keyed on uiState, the effect restarts whenever a new state arrives and acts only on Success.
    // A recomposition with an unchanged state does not run it again.
    LaunchedEffect(uiState) { if (uiState is LoginUiState.Success) onLoginSuccess() }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), color = brandSkyBlue, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
        Text("Sign in to continue", color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), modifier = Modifier.padding(top = 4.dp, bottom = 28.dp))
        // enabled = !loading freezes the input while a request is in flight.
        OutlinedTextField(
            value = email, onValueChange = { email = it }, label = emailLabel, singleLine = true, enabled = !loading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        // ImeAction.Done together with formKeyboardActions(onDone = submit) lets the keyboard
        // submit the form without the button.
        OutlinedTextField(
            value = password, onValueChange = { password = it }, label = passwordLabel, singleLine = true, enabled = !loading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = formKeyboardActions(onDone = submit),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        )
        (uiState as? LoginUiState.Error)?.let {
            // The safe cast yields null for every state except Error, so this message is drawn
            // only for an Error state.
            Text(it.message, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
        }
        Button(onClick = submit, enabled = !loading, modifier = Modifier.fillMaxWidth().padding(top = 20.dp).height(50.dp)) {
            // The spinner replaces the label inside the same 50 dp button, so the layout keeps its
            // size while loading.
            if (loading) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Sign In", fontWeight = FontWeight.Bold)
        }
        // Checked on every recomposition; when it returns false, no biometric button is composed.
        if (viewModel.biometricLoginAvailable()) {
            TextButton(onClick = onBiometricLogin, enabled = !loading, modifier = Modifier.padding(top = 8.dp), content = biometricButtonContent)
        }
    }
}
