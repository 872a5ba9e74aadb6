/*
 * Saves a branch by creating it or updating it through AdminRepository, depending on its id. On
 * success it clears the branch being edited, refreshes the admin data through loadData and then
 * shows a snackbar. The MutableState parameters belong to the caller. This function sets isSaving,
 * actionError and editBranch itself and passes the rest to loadData unchanged.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminBranchItem
import com.brivedex.Attendance.data.model.AdminBranchListResponse
import com.brivedex.Attendance.data.model.AdminBranchUpsertRequest
import com.brivedex.Attendance.data.model.AdminHolidayListResponse
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun saveBranch(target: AdminBranchItem, adminRepository: AdminRepository, request: AdminBranchUpsertRequest, snackbarHostState: SnackbarHostState, isSaving: MutableState<Boolean>, actionError: MutableState<String?>, editBranch: MutableState<AdminBranchItem?>, scope: CoroutineScope, isLoading: MutableState<Boolean>, allBranches: MutableState<List<AdminBranchItem>>, selectedTab: MutableState<Int>, branchSearch: MutableState<String>, branchResponse: MutableState<AdminBranchListResponse?>, holidaySearch: MutableState<String>, branchFilter: MutableState<Int?>, yearFilter: MutableState<Int?>, holidayResponse: MutableState<AdminHolidayListResponse?>) {
    // isSaving is set before the request, and every arm of the when below resets it to false.
    isSaving.value = true
    // Clears any error left from an earlier attempt before this request runs.
    actionError.value = null
    // A non-positive id marks a branch that does not exist on the server yet
    val result = if (target.id <= 0) adminRepository.createBranch(request) else adminRepository.updateBranch(target.id, request)
    // Any result other than Success or Error only resets isSaving and leaves actionError null.
    when (result) {
        is NetworkResult.Success  -> {
            // ifBlank uses the default text when the server message is empty or whitespace, so ""
            // or "  " both show "Branch saved successfully.".
            val msg = result.data.message.ifBlank { "Branch saved successfully." }
            isSaving.value = false
            editBranch.value = null
            // The refresh is started before the snackbar because showSnackbar suspends until the
            // snackbar is dismissed.
            loadData(
                scope = scope, adminRepository = adminRepository,
                snackbarHostState = snackbarHostState, isLoading = isLoading,
                allBranches = allBranches, selectedTab = selectedTab,
                branchSearch = branchSearch, branchResponse = branchResponse,
                holidaySearch = holidaySearch, branchFilter = branchFilter,
                yearFilter = yearFilter, holidayResponse = holidayResponse
            )
            // This call suspends, so saveBranch returns only after the snackbar is dismissed.
            snackbarHostState.showSnackbar(msg)
        }
        is NetworkResult.Error    -> { actionError.value = result.message; isSaving.value = false }
        else          -> { isSaving.value = false }
    }
}
