/*
 * Holds a batch of live location points as one serializable request body to send in a single
 * upload.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveLocationBatchRequest(
    val points: List<LiveLocationPointRequest>
)
