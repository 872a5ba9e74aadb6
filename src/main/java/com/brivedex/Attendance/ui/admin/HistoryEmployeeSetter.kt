/*
 * Callback that records an employee in shared Compose state for any composable reading
 * historyEmployee.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchEmployeeStatus

// Stores the employee whose history should be shown.
internal class HistoryEmployeeSetter(
    private val historyEmployee: MutableState<BranchEmployeeStatus?>
) : (BranchEmployeeStatus) -> Unit {
    override fun invoke(status: BranchEmployeeStatus) {
        // Replaces any earlier employee, and the write notifies readers of the state.
        historyEmployee.value = status
    }
}
