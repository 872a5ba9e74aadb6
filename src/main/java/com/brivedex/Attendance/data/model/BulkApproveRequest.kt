package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

// ==================== ATTENDANCE APPROVAL ====================

@Serializable
data class BulkApproveRequest(
    val attendanceIds: List<Long>,
    val approvalNote: String = "",
    val confirmDestructiveAction: Boolean = false,
    val isRejected: Boolean = false
)
