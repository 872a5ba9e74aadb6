/*
 * Deletes one schedule through the repository and reports the result in a snackbar. On success it
 * clears the pending delete target and reloads the list with the caller's search, filter and state
 * holders.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminScheduleItem
import com.brivedex.Attendance.data.model.AdminScheduleListResponse
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteScheduleAndReload(
    adminRepository: AdminRepository,
    schedule: AdminScheduleItem,
    snackbar: SnackbarHostState,
    deleteTarget: MutableState<AdminScheduleItem?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    screenError: MutableState<String?>,
    search: MutableState<String>,
    usageFilter: MutableState<String>,
    response: MutableState<AdminScheduleListResponse?>,
) {
    // Results other than Success or Error fall to the else branch, so no snackbar is shown and
    // deleteTarget keeps its value.
    when (
        val result = adminRepository.deleteSchedule(
            scheduleId = schedule.id,
        )
    ) {
        is NetworkResult.Success -> {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the target is
            // cleared and the reload started only after that.
            snackbar.showSnackbar(
                result.data.message.ifBlank {
                    "Work schedule deleted."
                },
            )
            // The target is cleared only on success, so after an Error the schedule is still held
            // in deleteTarget.
            deleteTarget.value = null
            loadSchedules(
                scope = scope,
                adminRepository = adminRepository,
                loading = loading,
                screenError = screenError,
                search = search,
                usageFilter = usageFilter,
                response = response,
            )
        }
        is NetworkResult.Error -> snackbar.showSnackbar(result.message)
        else -> Unit
    }
}
