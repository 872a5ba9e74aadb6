package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * One change of an employee's presence state in the route history.
 */
@Serializable
data class LiveTrackingTransitionItem(
    @JsonNames("presenceState", "PresenceState") val presenceState: String = "UNKNOWN",
    @JsonNames("changedAtUtc", "ChangedAtUtc") val changedAtUtc: String? = null
)
