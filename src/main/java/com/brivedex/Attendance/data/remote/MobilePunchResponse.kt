package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Response from backend mobile punch endpoint
 */
@Serializable
data class MobilePunchResponse(
    val status: String = "",
    val confirmed: Boolean = true,
    val message: String = "",
    val type: String = "",
    val attendanceId: Long = 0,
    val clientPunchId: String? = null,
    val duplicate: Boolean = false,
    val isLate: Boolean = false,
    val lateByMinutes: Int = 0,
    val lateReasonRequired: Boolean = false,
    val traceId: String? = null,
    val code: String? = null,
    val existingType: String? = null,
    val existingTime: String? = null,
    val existingNetwork: String? = null,
    val minutesAgo: Int = 0,
    val nextType: String? = null,
    val nextTime: String? = null,
    val windowMinutes: Int = 0,
    val isApproved: Boolean? = null,
    val verificationStatus: String? = null
)
