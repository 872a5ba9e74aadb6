package com.brivedex.Attendance.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * One day of an employee's roster.
 * Each field also accepts its PascalCase JSON name.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AdminRosterDay(
    @JsonNames("dayOfWeek", "DayOfWeek")
    val dayOfWeek: Int = 0,
    @JsonNames("dayName", "DayName")
    val dayName: String = "",
    @JsonNames("isDutyDay", "IsDutyDay")
    val isDutyDay: Boolean = false,
    @JsonNames("scheduleId", "ScheduleId")
    val scheduleId: Long? = null,
    @JsonNames("scheduleName", "ScheduleName")
    val scheduleName: String? = null,
    @JsonNames("timeIn", "TimeIn")
    val timeIn: String? = null,
    @JsonNames("timeOut", "TimeOut")
    val timeOut: String? = null,
    @JsonNames("workingMinutes", "WorkingMinutes")
    val workingMinutes: Int = 0,
    @JsonNames("workingHours", "WorkingHours")
    val workingHours: String = "",
    @JsonNames("fromRule", "FromRule")
    val fromRule: Boolean = false
)
