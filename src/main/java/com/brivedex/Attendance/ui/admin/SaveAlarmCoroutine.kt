/*
 * Sends one alarm request to the repository and reports the result in a snackbar. The shared
 * creating flag picks between create and update. On success it clears the editing and creating
 * state, then passes the request's branch id to loadAlarms. On error nothing is reset.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.model.BranchAlarmUpsertRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository

class SaveAlarmCoroutine(
    private val adminRepository: AdminRepository,
    private val request: BranchAlarmUpsertRequest,
    private val alarm: BranchAlarmItem,
    private val snackbar: androidx.compose.material3.SnackbarHostState,
    private val creating: MutableState<Boolean>,
    private val editing: MutableState<BranchAlarmItem?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val alarms: MutableState<List<BranchAlarmItem>>
) {
    suspend operator fun invoke() {
        // The alarm field is used only when updating: its id picks the record, while request
        // supplies the new values.
        val result = if (creating.value) adminRepository.createBranchAlarm(request) else adminRepository.updateBranchAlarm(alarm.id, request)
        when (result) {
            is NetworkResult.Success -> {
                snackbar.showSnackbar(result.data.message)
                editing.value = null
                creating.value = false
                // Uses request.branchId rather than alarm.branchId, so the branch passed is the
                // one named in the request.
                loadAlarms(scope, adminRepository, snackbar, loading, alarms, request.branchId)
            }
            is NetworkResult.Error -> snackbar.showSnackbar(result.message)
            else -> Unit
        }
    }
}
