/*
 * Serializable result with accept and stop flags; any field missing when decoding falls back to
 * false or null.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveLocationUpdateResponse(
    val accepted: Boolean = false,
    val shouldStop: Boolean = false,
    val updatedAtUtc: String? = null,
    val message: String? = null
)
