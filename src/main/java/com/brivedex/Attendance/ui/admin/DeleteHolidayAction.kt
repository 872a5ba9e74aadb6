/*
 * Deletes one admin holiday through the repository and writes the outcome into Compose state that
 * the caller supplies. execute must run in a coroutine. It sets isSaving at the start and clears
 * it on every outcome. On success it passes every branch, holiday and filter state to loadData and
 * then shows a snackbar.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.AdminBranchItem
import com.brivedex.Attendance.data.model.AdminBranchListResponse
import com.brivedex.Attendance.data.model.AdminHolidayItem
import com.brivedex.Attendance.data.model.AdminHolidayListResponse
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope

internal class DeleteHolidayAction(
    private val adminRepository: AdminRepository,
    private val target: AdminHolidayItem,
    private val snackbarHostState: SnackbarHostState,
    private val isSaving: MutableState<Boolean>,
    private val actionError: MutableState<String?>,
    private val deleteHoliday: MutableState<AdminHolidayItem?>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val allBranches: MutableState<List<AdminBranchItem>>,
    private val selectedTab: MutableState<Int>,
    private val branchSearch: MutableState<String>,
    private val branchResponse: MutableState<AdminBranchListResponse?>,
    private val holidaySearch: MutableState<String>,
    private val branchFilter: MutableState<Int?>,
    private val yearFilter: MutableState<Int?>,
    private val holidayResponse: MutableState<AdminHolidayListResponse?>
) {
    suspend fun execute() {
isSaving.value = true
        actionError.value = null
        // A blank version is sent as null, so "" or "  " becomes null while "3" passes unchanged.
        when (val result = adminRepository.deleteHoliday(target.id, target.version.ifBlank { null })) {
            is NetworkResult.Success -> {
                // Falls back to a fixed text when the server's message is blank.
                val message = result.data.message.ifBlank { "Holiday deleted successfully." }
                isSaving.value = false
                // The pending holiday is cleared only on success; after an error it stays set.
                deleteHoliday.value = null
                loadData(
                    scope = scope,
                    adminRepository = adminRepository,
                    snackbarHostState = snackbarHostState,
                    isLoading = isLoading,
                    allBranches = allBranches,
                    selectedTab = selectedTab,
                    branchSearch = branchSearch,
                    branchResponse = branchResponse,
                    holidaySearch = holidaySearch,
                    branchFilter = branchFilter,
                    yearFilter = yearFilter,
                    holidayResponse = holidayResponse
                )
                // showSnackbar suspends until the snackbar is dismissed, so execute does not
                // return before then.
                snackbarHostState.showSnackbar(message)
            }
            is NetworkResult.Error -> {
                // The error text stays in actionError until the next execute resets it to null.
                actionError.value = result.message
                isSaving.value = false
            }
            else -> {
                // Any other result only clears isSaving, leaving actionError null and the pending
                // holiday still set.
                isSaving.value = false
            }
        }
    }
}
