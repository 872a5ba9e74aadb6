/*
 * Serializable admin report holding a date string and per-branch attendance.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminAttendanceReport(
    val reportDate: String,
    val branches: List<AdminBranchAttendance>
)
