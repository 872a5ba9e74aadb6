/*
 * Models the team-attendance screen as one sealed state: idle, loading or showing the branch
 * employee list, loading or showing one employee's attendance records, or an error carrying a
 * message.
 */
package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.BranchEmployee

sealed class TeamAttendanceUiState {
    object Idle : TeamAttendanceUiState()
    object LoadingEmployees : TeamAttendanceUiState()
    data class EmployeeList(val employees: List<BranchEmployee>) : TeamAttendanceUiState()
    object LoadingAttendance : TeamAttendanceUiState()
    data class AttendanceView(val employee: BranchEmployee, val records: List<AttendanceGroupModel>) : TeamAttendanceUiState()
    data class Error(val message: String) : TeamAttendanceUiState()
}
