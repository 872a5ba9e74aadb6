/*
 * Serializable record grouping one employee's id, name and phone number with that employee's admin
 * attendance entries.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminEmployeeAttendance(
    val employeeId: Long,
    val employeeName: String,
    val phoneNumber: String,
    val entries: List<AdminAttendanceEntry>
)
