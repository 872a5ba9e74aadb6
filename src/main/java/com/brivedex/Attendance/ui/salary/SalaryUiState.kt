/*
 * Loading, a list of slips, no slips, or an error with its message.
 */
package com.brivedex.Attendance.ui.salary

import com.brivedex.Attendance.data.model.SalarySlipModel

sealed class SalaryUiState {
    object Loading : SalaryUiState()
    data class Success(val items: List<SalarySlipModel>) : SalaryUiState()
    object Empty : SalaryUiState()
    data class Error(val message: String) : SalaryUiState()
}
