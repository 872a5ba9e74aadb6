/*
 * Decoded reply to an approval request; any field missing from the JSON falls back to an empty
 * message, false or null.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ApprovalRequestResponse(
        val message: String = "",
        val requestType: String? = null,
        val approvalStatus: String? = null,
        val requestedTime: String? = null,
        val autoApproved: Boolean = false,
        val appliedTime: String? = null,
)
