/*
 * The draft is replaced only when the repository call succeeds. An error result shows its message,
 * and any other result leaves the draft unchanged. The loading flag is cleared once the call has
 * returned, whatever the result was.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminRosterDay
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import java.time.LocalDate

// Loads the source employee's roster and copies its days into the unsaved draft.
internal suspend fun copyWorkWeekRoster(
    repository: AdminRepository,
    source: EmployeeItem,
    snackbar: SnackbarHostState,
    loading: MutableState<Boolean>,
    effectiveFrom: MutableState<LocalDate>,
    draftDays: MutableState<List<AdminRosterDay>>,
    payrollConfirmed: MutableState<Boolean>,
    dirty: MutableState<Boolean>
) {
    loading.value = true
    // The date is sent as ISO text, such as 2024-03-04.
    val response = repository.getEmployeeRoster(source.employeeId, effectiveFrom.value.toString())
    when (response) {
        is NetworkResult.Success -> {
            // The copied week is unsaved, so the earlier payroll confirmation is cleared and the
            // draft is marked dirty.
            draftDays.value = normalizeDays(response.data.days)
            payrollConfirmed.value = false
            dirty.value = true
            snackbar.showSnackbar("Copied ${source.firstName}'s work week. Review it before saving.")
        }
        is NetworkResult.Error -> snackbar.showSnackbar(response.message)
        else -> Unit
    }
    // The snackbar call suspends, so loading stays true until the message is dismissed.
    loading.value = false
}
