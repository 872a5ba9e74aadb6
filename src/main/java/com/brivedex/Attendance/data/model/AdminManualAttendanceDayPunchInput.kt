/*
 * Describes one manual punch for a day, serializable with kotlinx.serialization.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * If decoded input leaves out attendanceId, its default makes it null.
 */
@Serializable
data class AdminManualAttendanceDayPunchInput(
    val attendanceId: Long? = null,
    val entryType: String,
    val time: String,
)
