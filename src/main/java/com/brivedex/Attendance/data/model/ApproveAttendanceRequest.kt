/*
 * Request body for approving or rejecting one attendance record by its id.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Both boolean flags default to false when a caller leaves them out.
 */
@Serializable
data class ApproveAttendanceRequest(
    val attendanceId: Long,
    val timeIn: String,
    val entryType: String,
    val approvalNote: String,
    val confirmDestructiveAction: Boolean = false,
    val isRejected: Boolean = false
)
