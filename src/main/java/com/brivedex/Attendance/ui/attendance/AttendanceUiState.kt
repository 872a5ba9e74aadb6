/*
 * Attendance UI state is exactly one of four cases, so a when over it can be exhaustive.
 */
package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.data.local.room.PendingLateReasonEntity
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.MyApprovalRequest

sealed class AttendanceUiState {
    object Loading : AttendanceUiState()
    /**
     * Success requires records, while approval requests default to an empty list and the pending
     * late reason to null.
     */
    data class Success(
        val records: List<AttendanceGroupModel>,
        val approvalRequests: List<MyApprovalRequest> = emptyList(),
        val pendingLateReason: PendingLateReasonEntity? = null,
    ) : AttendanceUiState()
    /**
     * Empty carries no data, unlike Success.
     */
    object Empty : AttendanceUiState()
    /**
     * Error carries only a message string.
     */
    data class Error(val message: String) : AttendanceUiState()
}
