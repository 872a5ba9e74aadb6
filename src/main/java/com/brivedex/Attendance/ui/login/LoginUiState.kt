/*
 * Models the login screen's four states; only Error carries a message.
 */
package com.brivedex.Attendance.ui.login

sealed class LoginUiState {
    object Idle    : LoginUiState()
    object Loading : LoginUiState()
    object Success : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
