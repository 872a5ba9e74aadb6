/*
 * Serializable per-record outcome holding the attendance id, a success flag and an optional
 * message.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AttendanceDecisionResult(
    val attendanceId: Long,
    val success: Boolean,
    val message: String? = null
)
