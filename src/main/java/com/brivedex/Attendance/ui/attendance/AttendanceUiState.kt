package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.data.model.AttendanceGroupModel

sealed class AttendanceUiState {
    /**
     * Loading and Empty are singletons; only Success and Error carry data.
     */
    object Loading : AttendanceUiState()
    data class Success(val records: List<AttendanceGroupModel>) : AttendanceUiState()
    object Empty : AttendanceUiState()
    data class Error(val message: String) : AttendanceUiState()
}
