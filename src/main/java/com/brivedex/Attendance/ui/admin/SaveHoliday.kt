/*
 * Saves a holiday by creating it or updating it through AdminRepository. On success it clears the
 * holiday being edited, refreshes the admin lists through loadData and then shows a snackbar. It
 * works the same way as saveBranch, but takes a Long id and a holiday request and reports its own
 * default message. It must run in a coroutine, because both the repository call and showSnackbar
 * suspend.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminBranchItem
import com.brivedex.Attendance.data.model.AdminBranchListResponse
import com.brivedex.Attendance.data.model.AdminHolidayItem
import com.brivedex.Attendance.data.model.AdminHolidayListResponse
import com.brivedex.Attendance.data.model.AdminHolidayUpsertRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun saveHoliday(target: AdminHolidayItem, adminRepository: AdminRepository, request: AdminHolidayUpsertRequest, snackbarHostState: SnackbarHostState, isSaving: MutableState<Boolean>, actionError: MutableState<String?>, editHoliday: MutableState<AdminHolidayItem?>, scope: CoroutineScope, isLoading: MutableState<Boolean>, allBranches: MutableState<List<AdminBranchItem>>, selectedTab: MutableState<Int>, branchSearch: MutableState<String>, branchResponse: MutableState<AdminBranchListResponse?>, holidaySearch: MutableState<String>, branchFilter: MutableState<Int?>, yearFilter: MutableState<Int?>, holidayResponse: MutableState<AdminHolidayListResponse?>) {
    // Every arm of the when below resets isSaving to false, so no outcome leaves the saving flag
    // stuck at true.
    isSaving.value = true
    // Resets the error so a message from an earlier failed save is not shown during this one.
    actionError.value = null
    // A non-positive id marks a holiday that does not exist on the server yet
    val result = if (target.id <= 0L) adminRepository.createHoliday(request) else adminRepository.updateHoliday(target.id, request)
    // A result that is neither Success nor Error resets isSaving and sets no error.
    when (result) {
        is NetworkResult.Success  -> {
            // A blank server message, such as "" or " ", is replaced with "Holiday saved
            // successfully.".
            val msg = result.data.message.ifBlank { "Holiday saved successfully." }
            isSaving.value = false
            editHoliday.value = null
            // The reload is placed before the snackbar because showSnackbar suspends until the
            // snackbar is dismissed.
            loadData(
                scope = scope, adminRepository = adminRepository,
                snackbarHostState = snackbarHostState, isLoading = isLoading,
                allBranches = allBranches, selectedTab = selectedTab,
                branchSearch = branchSearch, branchResponse = branchResponse,
                holidaySearch = holidaySearch, branchFilter = branchFilter,
                yearFilter = yearFilter, holidayResponse = holidayResponse
            )
            // saveHoliday does not return until this snackbar is dismissed.
            snackbarHostState.showSnackbar(msg)
        }
        is NetworkResult.Error -> { actionError.value = result.message; isSaving.value = false }
        else           -> { isSaving.value = false }
    }
}
