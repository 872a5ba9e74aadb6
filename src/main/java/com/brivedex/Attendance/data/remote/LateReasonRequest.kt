/*
 * Serializable reason body for a punch; only Note is optional, defaulting to null.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LateReasonRequest(
        val ClientPunchId: String,
        val ReasonType: String,
        val Note: String? = null,
)
