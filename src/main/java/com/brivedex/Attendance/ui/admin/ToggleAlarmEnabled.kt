/*
 * Callback that takes the new enabled value and launches a coroutine in the given scope. The
 * coroutine sends an update for this alarm built by toRequest. On success it passes the alarm's
 * branch id to loadAlarms, and on error it shows the message in a snackbar.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import kotlinx.coroutines.launch

class ToggleAlarmEnabled(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val alarm: BranchAlarmItem,
    private val adminRepository: AdminRepository,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val alarms: MutableState<List<BranchAlarmItem>>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Launching lets invoke return at once, so plain UI callbacks can call it, and the result
        // arrives later.
        scope.launch {
            val result = adminRepository.updateBranchAlarm(
                alarm.id,
                alarm.toRequest(enabled)
            )
            when (result) {
                is NetworkResult.Success -> loadAlarms(scope, adminRepository, snackbar, loading, alarms, alarm.branchId)
                is NetworkResult.Error -> snackbar.showSnackbar(result.message)
                else -> Unit
            }
        }
    }
}
