/*
 * Holds one employee's attendance for a single date, including total worked minutes and punch
 * records, decoded from JSON.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminManualAttendanceDayResponse(
    @JsonNames("employeeId", "EmployeeId")
    val employeeId: Long = 0L,
    @JsonNames("employeeName", "EmployeeName")
    val employeeName: String = "",
    @JsonNames("date", "Date")
    val date: String = "",
    @JsonNames("version", "Version")
    val version: String = "",
    @JsonNames("totalWorkedMinutes", "TotalWorkedMinutes")
    val totalWorkedMinutes: Int = 0,
    @JsonNames("punches", "Punches")
    val punches: List<AdminManualAttendanceDayPunch> = emptyList(),
    @JsonNames("message", "Message")
    val message: String = ""
)
