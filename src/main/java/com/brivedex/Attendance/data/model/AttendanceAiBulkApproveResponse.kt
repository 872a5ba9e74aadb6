/*
 * Serializable result of bulk-approving AI attendance suggestions: requested, approved and skipped
 * counts, plus the approved and skipped suggestions.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AttendanceAiBulkApproveResponse(
    val requestedCount: Int = 0,
    val approvedCount: Int = 0,
    val skippedCount: Int = 0,
    val approved: List<AttendanceAiSuggestion> = emptyList(),
    val skipped: List<AttendanceAiSuggestion> = emptyList()
)
