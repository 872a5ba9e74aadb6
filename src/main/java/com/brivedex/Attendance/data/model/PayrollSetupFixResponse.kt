/*
 * Holds a payroll setup fix reply, decoding camelCase or PascalCase JSON keys through JsonNames.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Absent keys fall back to empty text, zero or an empty list, so partial replies still decode.
 */
@Serializable
data class PayrollSetupFixResponse(
    @JsonNames("message", "Message") val message: String = "",
    @JsonNames("fixedCount", "FixedCount") val fixedCount: Int = 0,
    @JsonNames("fixedEmployeeIds", "FixedEmployeeIds") val fixedEmployeeIds: List<Long> = emptyList()
)
