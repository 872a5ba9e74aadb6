/*
 * Holds a decoded save reply; either key casing matches, and missing keys leave an empty message
 * and null schedule.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminScheduleSaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("schedule", "Schedule")
    val schedule: AdminScheduleItem? = null,
)
