/*
 * Decoded reply to saving an admin roster, carrying a message, a payroll flag and an optional
 * roster.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each field accepts a camelCase or PascalCase JSON key, and missing keys fall back to an empty
 * string, false or null.
 */
@Serializable
data class AdminRosterSaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("autoEnabledFlexiblePayroll", "AutoEnabledFlexiblePayroll")
    val autoEnabledFlexiblePayroll: Boolean = false,
    @JsonNames("roster", "Roster")
    val roster: AdminEmployeeRosterResponse? = null
)
