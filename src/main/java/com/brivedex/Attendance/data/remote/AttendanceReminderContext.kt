/*
 * Holds one employee's reminder inputs for a single work date as a serializable value: day type,
 * scheduled in and out times, punch status, reminder offsets and alarm rules.
 */
package com.brivedex.Attendance.data.remote

import com.brivedex.Attendance.data.model.BranchAlarmItem
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key. For
 * example, a missing reminderOffsetsMinutes becomes [15, 45], and missing scheduled times become
 * "00:00".
 */
@Serializable
data class AttendanceReminderContext(
    val employeeId: Long = 0L,
    val workDate: String = "",
    val isDutyDay: Boolean = false,
    val isWeeklyOff: Boolean = false,
    val isHoliday: Boolean = false,
    val holidayName: String? = null,
    val isOnLeave: Boolean = false,
    val scheduledIn: String = "00:00",
    val scheduledOut: String = "00:00",
    val scheduledWorkingMinutes: Int = 0,
    val employmentType: String = "FullTime",
    val flexiblePayrollEnabled: Boolean = false,
    val scheduleSource: String = "Legacy",
    val hasPunchedIn: Boolean = false,
    val hasPunchedOut: Boolean = false,
    val currentlyInside: Boolean = false,
    val reminderOffsetsMinutes: List<Int> = listOf(15, 45),
    val alarmRules: List<BranchAlarmItem> = emptyList(),
    val scheduleVersion: String = ""
)
