/*
 * Runs the repository's payroll setup fix, and on success stores its message and reloads the issue
 * list, then clears the fixing flag.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.PayrollSetupIssue
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

internal suspend fun runPayrollSetupFix(
    repository: AdminRepository,
    doneMessage: MutableState<String?>,
    issues: MutableState<List<com.brivedex.Attendance.data.model.PayrollSetupIssue>>,
    loadFailed: MutableState<Boolean>,
    fixing: MutableState<Boolean>,
    reload: suspend (AdminRepository, MutableState<List<PayrollSetupIssue>>, MutableState<Boolean>) -> Unit
) {
    // An Error clears the message and skips the reload, and any other result changes neither the
    // message nor the issues.
    when (val result = repository.fixPayrollSetup()) {
        is NetworkResult.Success -> {
            doneMessage.value = result.data.message
            reload(repository, issues, loadFailed)
        }
        is NetworkResult.Error -> doneMessage.value = null
        else -> Unit
    }
    // This runs after every branch, so fixing is reset whatever the result.
    fixing.value = false
}
