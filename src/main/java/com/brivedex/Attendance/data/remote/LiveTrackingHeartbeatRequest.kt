/*
 * Serializable heartbeat body carrying one optional diagnostic text, null unless supplied.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveTrackingHeartbeatRequest(
    val diagnostic: String? = null
)
