/*
 * Describes the four states of the admin salary list: loading, an error message, no results, or a
 * list of loaded slips.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.SalarySlipModel

sealed class AdminSalaryUiState {
    object Loading : AdminSalaryUiState()
    data class Error(val message: String) : AdminSalaryUiState()
    object Empty : AdminSalaryUiState()
    data class Success(val items: List<SalarySlipModel>) : AdminSalaryUiState()
}
