/*
 * Request body asking for AI bulk approval of the listed attendance records.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * The confidence threshold defaults to the shared AI_MINIMUM_CONFIDENCE constant, and
 * manual-review records are left out unless asked for.
 */
@Serializable
data class AttendanceAiBulkApproveRequest(
    val attendanceIds: List<Long>,
    val minimumConfidence: Int = AI_MINIMUM_CONFIDENCE,
    val includeManualReview: Boolean = false,
    val approvalNotePrefix: String = "AI approved"
)
