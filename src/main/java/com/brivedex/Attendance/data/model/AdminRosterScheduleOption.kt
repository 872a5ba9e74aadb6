/*
 * Carries one roster schedule's times, tiffin and working durations and overnight flag as an
 * immutable record decoded by kotlinx.serialization.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Keys decode in camelCase or PascalCase, and absent keys take the defaults, so a zero or empty
 * value may mean the key was missing.
 */
@Serializable
data class AdminRosterScheduleOption(
    @JsonNames("id", "Id") val id: Long = 0L,
    @JsonNames("name", "Name") val name: String = "",
    @JsonNames("timeIn", "TimeIn") val timeIn: String = "",
    @JsonNames("timeOut", "TimeOut") val timeOut: String = "",
    @JsonNames("tiffinMinutes", "TiffinMinutes") val tiffinMinutes: Int = 0,
    @JsonNames("workingHours", "WorkingHours") val workingHours: String = "",
    @JsonNames("workingMinutes", "WorkingMinutes") val workingMinutes: Int = 0,
    @JsonNames("isOvernight", "IsOvernight") val isOvernight: Boolean = false
)
