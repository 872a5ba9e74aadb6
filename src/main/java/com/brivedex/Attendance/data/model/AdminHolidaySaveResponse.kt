/*
 * Decodes a holiday save reply from camelCase or PascalCase keys; an absent holiday stays null and
 * an absent message stays empty.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminHolidaySaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("holiday", "Holiday")
    val holiday: AdminHolidayItem? = null
)
