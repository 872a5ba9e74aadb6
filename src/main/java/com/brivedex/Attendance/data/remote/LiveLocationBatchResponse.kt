/*
 * Serializable reply to a batch upload; accepted is 0 when the field is missing from the decoded
 * data.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveLocationBatchResponse(
    val accepted: Int = 0
)
