package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Response payload for office-network verification.
 */
@Serializable
data class OfficeNetworkVerifyResponse(
    val isApproved: Boolean = false,
    val source: String = "NONE",
    val publicIp: String = "",
    val validationAudit: String = ""
)
