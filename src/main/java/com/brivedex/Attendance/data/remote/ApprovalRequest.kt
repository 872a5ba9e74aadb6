/*
 * Request body asking approval for one attendance record, with optional requested time and entry
 * type.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Keys serialize exactly as the capitalized property names.
 */
@Serializable
data class ApprovalRequest(
    val AttendanceId: Long,
    val ApprovalNote: String,
    val RequestType: String,
    val RequestedTime: String? = null,      // Optional
    val RequestedEntryType: String? = null  // Default null
)
