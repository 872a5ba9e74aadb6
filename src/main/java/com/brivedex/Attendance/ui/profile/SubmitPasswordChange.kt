/*
 * Sends a password change through the repository and writes the outcome into Compose state owned
 * by the caller. On success, the dialog closes and the message returned with the result is shown.
 * On an error, the dialog stays open and shows the error text.
 */
package com.brivedex.Attendance.ui.profile

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AuthRepository

internal suspend fun submitPasswordChange(
    authRepository: AuthRepository,
    currentPassword: String,
    newPassword: String,
    preferenceManager: PreferenceManager,
    passwordLoading: MutableState<Boolean>,
    showPasswordDialog: MutableState<Boolean>,
    saveMessage: MutableState<String?>,
    passwordError: MutableState<String>
) {
    when (val result = authRepository.changePassword(currentPassword, newPassword)) {
        is NetworkResult.Success -> {
            // Biometric sign-in is turned off only when the change succeeds.
            preferenceManager.disableBiometric()
            passwordLoading.value = false
            showPasswordDialog.value = false
            saveMessage.value = result.data.message
        }
        is NetworkResult.Error -> {
            // Loading is reset on both paths. Any other result leaves all four states untouched,
            // including loading.
            passwordLoading.value = false
            passwordError.value = result.message
        }
        else -> Unit
    }
}
