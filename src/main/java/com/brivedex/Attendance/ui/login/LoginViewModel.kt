/*
 * Handles the login screen: it checks the typed credentials, calls AuthRepository, and publishes
 * Idle, Loading, Error or Success through one StateFlow. A successful password login reads the
 * JSON response through case-insensitive lookups that try several key aliases. It stores the
 * tokens first and stores the profile and office-network fields only if the tokens were saved.
 * Biometric login sends the stored refresh token to refreshSession and turns biometrics off when
 * that refresh fails. resetState puts the flow back to Idle.
 */
package com.brivedex.Attendance.ui.login

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.local.OfficeNetworkCache
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.LoginRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class LoginViewModel(
    private val authRepository: AuthRepository,
    private val preferenceManager: PreferenceManager,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; uiState gives observers a read-only view of it.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState

    fun login(email: String, pass: String) {
        // Only the email is trimmed, so leading or trailing spaces in the password are sent
        // exactly as typed.
        val safeEmail = email.trim()

        if (safeEmail.isBlank() || pass.isBlank()) {
            _uiState.value = LoginUiState.Error("Please enter both email and password.")
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(safeEmail).matches()) {
            _uiState.value = LoginUiState.Error("Please enter a valid email address.")
            return
        }

        // Loading is set before the coroutine starts, so observers see it before the network call
        // begins.
        _uiState.value = LoginUiState.Loading

        viewModelScope.launch {
            val result = authRepository.login(
                LoginRequest(Email = safeEmail, Password = pass)
            )

            when (result) {
                is NetworkResult.Success -> {
                    val root = result.data

                    // findValue returns null for a missing key and for a JSON null, and orEmpty
                    // turns both into "", so either case is rejected here.
                    val token = root.findValue("token").orEmpty()
                    if (token.isEmpty()) {
                        _uiState.value = LoginUiState.Error("Invalid response: missing token.")
                        return@launch
                    }

                    // Aliases are tried in order and the first one present wins; if the response
                    // has both "userid" and "id", the value of "userid" is used.
                    val refreshTk = root.findValue("refreshtoken", "refresh_token")
                    val userId = root.findValue("userid", "id", "uid")
                    // When neither employee alias is present, the employee id takes the user id.
                    val empId = root.findValue("empid", "employeeid") ?: userId
                    val companyId = root.findValue("companyid", "cid")
                    val companyName = root.findValue("companyname")
                    val branchName = root.findValue("branchname")
                    val displayName = root.findValue("username", "displayname")
                    val emailFinal = root.findValue("email")
                    val officeIpFinal = root.findValue("officeip")
                    // When no mode alias is present, "IP_ONLY" is stored.
                    val officeModeFinal = root.findValue("officevalidationmode", "mode") ?: "IP_ONLY"
                    val officeSsidFinal = root.findValue("officewifissid", "wifissid")
                    val officeBssidFinal = root.findValue("officewifibssid", "wifibssid")
                    // The whole value is kept as serialized JSON text, so an array stays
                    // parseable, and a JSON null becomes the text "null", which is filtered out
                    // further down.
                    val officeNetworksFinal = root.entries
                        .firstOrNull { it.key.equals("officeNetworks", ignoreCase = true) }
                        ?.value
                        ?.toString()
                    val rolesArr = root.entries.find { it.key.equals("roles", ignoreCase = true) }?.value as? JsonArray
                    // Only a JSON array is used, and string primitives give their unquoted
                    // content; ["admin","hr"] becomes "admin,hr", while a missing or non-array
                    // value gives "".
                    val rolesString = rolesArr?.joinToString(",") { (it as? JsonPrimitive)?.content ?: it.toString() } ?: ""
                    val phoneFinal      = root.findValue("phone", "phonenumber", "mobile")
                    val designationFinal = root.findValue("designation", "jobtitle")
                    val departmentFinal  = root.findValue("department", "departmentname")
                    val joiningDateFinal = root.findValue("joiningdate", "joindate", "dateofjoining")
                    val addressFinal     = root.findValue("address")
                    val genderFinal      = root.findValue("gender")
                    val nidFinal         = root.findValue("nid", "nationalid")

                    // Save session first. If the tokens cannot be persisted, no "success" is
                    // reported and the user cannot proceed.
                    val tokenPersisted = if (refreshTk.isNullOrBlank()) {
                        // With no refresh token, the access token is written and then read back,
                        // and the read-back decides whether it was persisted.
                        preferenceManager.authToken = token
                        preferenceManager.authToken == token
                    } else {
                        // The Boolean returned by saveAuthTokens is the only signal that both
                        // tokens were stored.
                        preferenceManager.saveAuthTokens(token, refreshTk)
                    }
                    if (!tokenPersisted) {
                        _uiState.value = LoginUiState.Error(
                            "Secure storage is unavailable on this device. Restart the phone and sign in again."
                        )
                        return@launch
                    }
                    // Falls back to the email the user typed when the response has no email.
                    preferenceManager.userEmail = emailFinal ?: safeEmail
                    preferenceManager.userId = userId?.takeIf { it.isNotBlank() }
                    preferenceManager.companyId = companyId
                    preferenceManager.companyName = companyName
                    preferenceManager.userName = displayName
                    preferenceManager.branchName = branchName
                    // A missing or non-numeric branch id is stored as 0; "12" gives 12 and "12a"
                    // gives 0.
                    preferenceManager.branchId = root.findValue("branchid", "branch_id")?.toIntOrNull() ?: 0
                    preferenceManager.officeIp = officeIpFinal
                    preferenceManager.officeValidationMode = officeModeFinal
                    preferenceManager.officeWifiSsid = officeSsidFinal
                    // The BSSID is stored in upper case, so "aa:bb" is saved as "AA:BB".
                    preferenceManager.officeWifiBssid = officeBssidFinal?.uppercase()
                    // A blank value or the text "null" is replaced by an encoded empty list, so
                    // this preference is always assigned JSON text.
                    preferenceManager.officeNetworksJson = officeNetworksFinal?.takeIf { it.isNotBlank() && it != "null" }
                        ?: OfficeNetworkCache.encode(emptyList())
                    preferenceManager.employeeId = empId?.takeIf { it.isNotBlank() }
                    preferenceManager.userRoles = rolesString
                    preferenceManager.phoneNumber = phoneFinal
                    preferenceManager.designation = designationFinal
                    preferenceManager.department = departmentFinal
                    preferenceManager.joiningDate = joiningDateFinal
                    preferenceManager.address = addressFinal
                    preferenceManager.gender = genderFinal
                    preferenceManager.nid = nidFinal

                    _uiState.value = LoginUiState.Success
                }

                is NetworkResult.Error -> {
                    val raw = result.message.trim()
                    // A 401 with a non-blank server message shows that message, like any other
                    // code. The 401 wording applies only when the message is blank: 401 with ""
                    // gives "Invalid email or password.", while 500 with "" gives the generic
                    // text.
                    val userMessage = when {
                        result.code == 401 && raw.isNotBlank() -> raw
                        result.code == 401 -> "Invalid email or password."
                        raw.isNotBlank() -> raw
                        else -> "Login failed. Please try again."
                    }

                    _uiState.value = LoginUiState.Error(userMessage)
                }
                is NetworkResult.Loading -> Unit
            }
        }
    }

    /**
     * Lets the screen clear an Error or Success so the same state is not handled again.
     */
    fun resetState() { _uiState.value = LoginUiState.Idle }

    /**
     * All three must hold: biometrics enabled, secure storage available, and a non-empty stored
     * refresh token.
     */
    fun biometricLoginAvailable(): Boolean =
        preferenceManager.biometricEnabled &&
        preferenceManager.secureStorageAvailable &&
        !preferenceManager.refreshToken.isNullOrEmpty()

    fun onBiometricSuccess() {
        val rt = preferenceManager.refreshToken
        // This repeats the enabled and refresh-token checks, but not the secure-storage check,
        // because the state may have changed since biometricLoginAvailable was called.
        if (!preferenceManager.biometricEnabled || rt.isNullOrEmpty()) {
            _uiState.value = LoginUiState.Error("Biometric login not available. Please sign in with email and password.")
            return
        }
        _uiState.value = LoginUiState.Loading
        viewModelScope.launch {
            // The stored refresh token and this device's id are sent so the server can issue new
            // tokens.
            when (val result = authRepository.refreshSession(rt, preferenceManager.deviceId)) {
                is NetworkResult.Success -> {
                    val root = result.data
                    // Unlike findValue, primitiveValue reads a single key and returns null for a
                    // JSON null, an object or an array.
                    val newToken = root.primitiveValue("token")
                    val newRefreshToken = root.primitiveValue("refreshToken")
                    // A missing token, a missing refresh token or a failed save all end the same
                    // way: biometrics are turned off, and the user must sign in with the password
                    // before biometrics can be used again.
                    if (newToken.isNullOrBlank() ||
                        newRefreshToken.isNullOrBlank() ||
                        !preferenceManager.saveAuthTokens(newToken, newRefreshToken)
                    ) {
                        preferenceManager.disableBiometric()
                        _uiState.value = LoginUiState.Error(
                            "Biometric session expired. Please sign in once with your password."
                        )
                        return@launch
                    }
                    _uiState.value = LoginUiState.Success
                }
                is NetworkResult.Error -> {
                    // Any server or network error also turns biometrics off, whatever its code.
                    preferenceManager.disableBiometric()
                    _uiState.value = LoginUiState.Error(
                        "Biometric session expired. Please sign in once with your password."
                    )
                }
                is NetworkResult.Loading -> Unit
            }
        }
    }

    fun onBiometricError(msg: String) {
        // The biometric prompt's message is shown unchanged.
        _uiState.value = LoginUiState.Error(msg)
    }
    // Helper to safely read a primitive string from JsonObject (case-insensitive)
private fun JsonObject.primitiveValue(key: String): String? =
    entries.firstOrNull { it.key.equals(key, ignoreCase = true) }
        ?.value?.let { (it as? JsonPrimitive)?.contentOrNull }

    // Helper function to handle case-insensitive retrieval from JsonObject
    private fun JsonObject.findValue(vararg keys: String): String? {
        // Keys are tried in the order given, so an earlier alias takes priority over a later one.
        for (key in keys) {
            // This matches case-insensitively and takes the first matching key in the object's own
            // order, so "Token" and "TOKEN" both match "token".
            val actualKey = this.keys.find { it.equals(key, ignoreCase = true) }
            if (actualKey != null) {
                val element = this[actualKey] ?: continue
                // A JSON null does not count as a value, so the lookup moves on to the next alias
                // instead of returning the text "null".
                if (element is JsonNull) continue

                // Primitives give their raw content, so strings come back without quotes and
                // numbers as their digits; objects and arrays come back as JSON text.
                return (element as? JsonPrimitive)?.content ?: element.toString()
            }
        }
        return null
    }
}
