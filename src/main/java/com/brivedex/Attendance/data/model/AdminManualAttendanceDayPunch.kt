/*
 * Serializable model of one manual attendance punch that decodes from either camelCase or
 * PascalCase JSON keys.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every field has a default, so a missing key decodes as null or an empty string instead of
 * failing.
 */
@Serializable
data class AdminManualAttendanceDayPunch(
    @JsonNames("attendanceId", "AttendanceId")
    val attendanceId: Long? = null,
    @JsonNames("entryType", "EntryType")
    val entryType: String = "",
    @JsonNames("time", "Time")
    val time: String = "",
    @JsonNames("source", "Source")
    val source: String = ""
)
