/*
 * Serializable payload grouping one employee's punch inputs under one date string; expectedVersion
 * and reason default to null.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminManualAttendanceDaySaveRequest(
    val employeeId: Long,
    val date: String,
    val expectedVersion: String? = null,
    val reason: String? = null,
    val punches: List<AdminManualAttendanceDayPunchInput>
)
