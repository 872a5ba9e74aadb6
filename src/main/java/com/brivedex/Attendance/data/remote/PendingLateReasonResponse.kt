/*
 * Serializable reply holding a required flag, a pending count and one punch's identifiers, date,
 * time and minutes late.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to false, zero or null.
 */
@Serializable
data class PendingLateReasonResponse(
    val required: Boolean = false,
    val pendingCount: Int = 0,
    val attendanceId: Long? = null,
    val clientPunchId: String? = null,
    val punchDate: String? = null,
    val punchTime: String? = null,
    val lateByMinutes: Int = 0,
    val traceId: String? = null
)
