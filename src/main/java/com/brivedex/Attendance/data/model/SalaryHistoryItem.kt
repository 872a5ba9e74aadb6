/*
 * Holds one decoded salary history entry; each field also accepts a PascalCase JSON key, and
 * absent optional fields become null.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * action, actorType and actionAt have no defaults, so decoding fails when their keys are missing.
 */
@Serializable
data class SalaryHistoryItem(
    @JsonNames("action", "Action") val action: String,
    @JsonNames("actorType", "ActorType") val actorType: String,
    @JsonNames("actorName", "ActorName") val actorName: String? = null,
    @JsonNames("note", "Note") val note: String? = null,
    @JsonNames("actionAt", "ActionAt") val actionAt: String,
    @JsonNames("paidAt", "PaidAt") val paidAt: String? = null
)
