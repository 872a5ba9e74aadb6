/*
 * Serializable punch record; no field has a default, so decoding fails unless every key is
 * present.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PunchDto(
    val punchId: Long,
    val timeText: String,
    val isIn: Boolean,
    val hasNext: Boolean
)
