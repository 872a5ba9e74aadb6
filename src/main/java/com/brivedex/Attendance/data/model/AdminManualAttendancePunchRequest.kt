/*
 * Serializable single-punch payload; date, time and entry type are plain strings, and note
 * defaults to null.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminManualAttendancePunchRequest(
    val employeeId: Long,
    val punchDate: String,
    val punchTime: String,
    val entryType: String,
    val note: String? = null
)
