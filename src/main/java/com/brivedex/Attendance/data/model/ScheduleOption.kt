/*
 * Serializable record of a named schedule, carrying its time-in and time-out as plain strings.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleOption(val id: Long, val name: String, val timeIn: String, val timeOut: String)
