/*
 * Sends one manual punch for the chosen date, time and entry type. On success it clears the note,
 * shows a fixed message and bumps the reload key. On error it shows the server message. Results
 * other than success or error change nothing except the saving flag, which is reset after any
 * returned result.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchRequest
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AdminRepository
import java.time.LocalDate
import java.time.LocalTime

suspend fun saveManualPunch(
    employee: EmployeeItem,
    adminRepository: AdminRepository,
    attendanceDate: MutableState<LocalDate>,
    onePunchTime: MutableState<LocalTime>,
    onePunchType: MutableState<String>,
    note: MutableState<String>,
    successMessage: MutableState<String>,
    reloadKey: MutableIntState,
    errorMessage: MutableState<String>,
    saving: MutableState<Boolean>
) {

    val request = AdminManualAttendancePunchRequest(
        employeeId = employee.employeeId,
        punchDate = attendanceDate.value.toString(),
        punchTime = onePunchTime.value.format(apiTimeFormatter),
        entryType = onePunchType.value,
        note = note.value.trim().takeIf { it.isNotBlank() }
    )
    when (val result = adminRepository.createManualAttendancePunch(request)) {
        is NetworkResult.Success -> {
            note.value = ""
            successMessage.value = "Attendance saved successfully."
            // Bumping the key makes the screen reload the day's punches
            reloadKey.intValue = reloadKey.intValue + 1
        }
        is NetworkResult.Error -> {
            errorMessage.value = result.message
        }
        else -> Unit
    }
    saving.value = false
}
