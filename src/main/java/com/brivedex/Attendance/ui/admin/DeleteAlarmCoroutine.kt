/*
 * Suspending action that asks the repository to delete one alarm, passing its id and version, and
 * reports the outcome in a snackbar. On success it hands loadAlarms the alarm's branch id with the
 * shared loading and list state. Any other result variant is ignored.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

class DeleteAlarmCoroutine(
    private val adminRepository: AdminRepository,
    private val alarm: BranchAlarmItem,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val alarms: MutableState<List<BranchAlarmItem>>
) {
    suspend operator fun invoke() {
        when (val result = adminRepository.deleteBranchAlarm(alarm.id, alarm.version)) {
            is NetworkResult.Success -> {
                snackbar.showSnackbar(result.data.message)
                // Runs only after the success snackbar is dismissed or times out, because
                // showSnackbar suspends until then.
                loadAlarms(scope, adminRepository, snackbar, loading, alarms, alarm.branchId)
            }
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }
}
