/*
 * Carries a single on/off flag for live tracking as a serializable request body.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LiveTrackingPolicyUpdateRequest(
    val isEnabled: Boolean
)
