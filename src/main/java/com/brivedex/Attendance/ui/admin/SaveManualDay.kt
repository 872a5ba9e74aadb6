/*
 * Saves a whole day of manual attendance built from the drafted periods and the screen state. On
 * success it rebuilds the periods from the server reply, keeps them as the reusable template,
 * clears the note and shows the server's message or a default one. On error it shows the error
 * message. The saving flag is reset after any returned result.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayPunch
import com.brivedex.Attendance.data.model.AdminManualAttendanceDaySaveRequest
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import java.time.LocalDate

suspend fun saveManualDay(
    employee: EmployeeItem,
    periods: SnapshotStateList<WorkPeriodDraft>,
    adminRepository: AdminRepository,
    attendanceDate: MutableState<LocalDate>,
    dayVersion: MutableState<String>,
    note: MutableState<String>,
    originalPunches: MutableState<List<AdminManualAttendanceDayPunch>>,
    reusableFullDayPeriods: MutableState<List<WorkPeriodDraft>>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    saving: MutableState<Boolean>
) {

    val request = AdminManualAttendanceDaySaveRequest(
        employeeId = employee.employeeId,
        date = attendanceDate.value.toString(),
        expectedVersion = dayVersion.value.takeIf { it.isNotBlank() },
        reason = note.value.trim().takeIf { it.isNotBlank() },
        punches = periods.periodsToPunchInputs()
    )
    when (val result = adminRepository.saveManualAttendanceDay(request)) {
        is NetworkResult.Success -> {
            periods.applyTargetDay(dayVersion, originalPunches, reusableFullDayPeriods, result.data)
            // This runs after applyTargetDay, so the template is taken from the periods as the
            // server confirmed them, not from the draft that was sent.
            reusableFullDayPeriods.value = periods.asReusableTemplate()
            note.value = ""
            successMessage.value = result.data.message.ifBlank { "Attendance saved successfully." }
        }
        is NetworkResult.Error -> errorMessage.value = result.message
        else -> Unit
    }
    saving.value = false
}
