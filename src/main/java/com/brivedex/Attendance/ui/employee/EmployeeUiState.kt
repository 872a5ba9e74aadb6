/*
 * The UI is idle, loading, a success with an optional message, or an error with a message.
 */
package com.brivedex.Attendance.ui.employee

sealed class EmployeeUiState {
    object Idle : EmployeeUiState()
    object Loading : EmployeeUiState()
    data class Success(val message: String = "") : EmployeeUiState()
    data class Error(val message: String) : EmployeeUiState()
}
