/*
 * Decoded reply to an alarm save, reading camelCase or PascalCase keys.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A missing alarm key leaves alarm null, so callers must check it before use.
 */
@Serializable
data class BranchAlarmSaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("alarm", "Alarm")
    val alarm: BranchAlarmItem? = null,
)
