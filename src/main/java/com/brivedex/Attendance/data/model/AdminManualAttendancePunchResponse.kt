/*
 * Carries the result of a manual attendance punch as decoded from JSON, accepting each key in
 * camelCase or PascalCase; any absent key falls back to its default.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Encoding always writes the camelCase SerialName, while the JsonNames alternatives apply only
 * when decoding. Only statusAttendance is nullable, so an explicit null in any other field fails
 * decoding.
 */
@Serializable
data class AdminManualAttendancePunchResponse(
    @SerialName("attendanceId") @JsonNames("attendanceId", "AttendanceId") val attendanceId: Long = 0,
    @SerialName("employeeId") @JsonNames("employeeId", "EmployeeId") val employeeId: Long = 0,
    @SerialName("employeeName") @JsonNames("employeeName", "EmployeeName") val employeeName: String = "",
    @SerialName("date") @JsonNames("date", "Date") val date: String = "",
    @SerialName("time") @JsonNames("time", "Time") val time: String = "",
    @SerialName("entryType") @JsonNames("entryType", "EntryType") val entryType: String = "",
    @SerialName("statusAttendance") @JsonNames("statusAttendance", "StatusAttendance") val statusAttendance: String? = null,
    @SerialName("isApproved") @JsonNames("isApproved", "IsApproved") val isApproved: Boolean = false,
    @SerialName("message") @JsonNames("message", "Message") val message: String = ""
)
