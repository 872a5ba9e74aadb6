/*
 * Holds one work schedule as decoded from JSON: its time-in and time-out strings, tiffin minutes,
 * working time as both text and minutes, an overnight flag, usage and rule counts, and whether it
 * may be deleted.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminScheduleItem(
    @JsonNames("id", "Id") val id: Long = 0,
    @JsonNames("name", "Name") val name: String = "",
    @JsonNames("timeIn", "TimeIn") val timeIn: String = "",
    @JsonNames("timeOut", "TimeOut") val timeOut: String = "",
    @JsonNames("tiffinMinutes", "TiffinMinutes") val tiffinMinutes: Int = 0,
    @JsonNames("workingHours", "WorkingHours") val workingHours: String = "",
    @JsonNames("workingMinutes", "WorkingMinutes") val workingMinutes: Int = 0,
    @JsonNames("isOvernight", "IsOvernight") val isOvernight: Boolean = false,
    @JsonNames("defaultEmployeeCount", "DefaultEmployeeCount") val defaultEmployeeCount: Int = 0,
    @JsonNames("activeRuleCount", "ActiveRuleCount") val activeRuleCount: Int = 0,
    @JsonNames("totalRuleCount", "TotalRuleCount") val totalRuleCount: Int = 0,
    @JsonNames("attendanceRecordCount", "AttendanceRecordCount") val attendanceRecordCount: Int = 0,
    @JsonNames("totalUsageCount", "TotalUsageCount") val totalUsageCount: Int = 0,
    @JsonNames("affectedEmployeeCount", "AffectedEmployeeCount") val affectedEmployeeCount: Int = 0,
    @JsonNames("canDelete", "CanDelete") val canDelete: Boolean = false,
    @JsonNames("deleteBlockReason", "DeleteBlockReason") val deleteBlockReason: String? = null,
    @JsonNames("version", "Version") val version: String = ""
)
