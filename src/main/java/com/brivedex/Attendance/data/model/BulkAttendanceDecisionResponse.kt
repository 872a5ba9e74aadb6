/*
 * Holds the requested, succeeded and failed counts plus per-attendance results of a bulk decision.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills missing fields with zero or an empty list.
 */
@Serializable
data class BulkAttendanceDecisionResponse(
    val requestedCount: Int = 0,
    val successCount: Int = 0,
    val failedCount: Int = 0,
    val results: List<AttendanceDecisionResult> = emptyList()
)
