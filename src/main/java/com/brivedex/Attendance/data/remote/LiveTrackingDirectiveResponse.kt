/*
 * Holds a live-tracking directive decoded with kotlinx.serialization: whether it was accepted, the
 * presence state, and which monitoring, tracking and heartbeat settings to apply.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding fills any absent key with it; for example, a
 * payload without trackingIntervalSeconds yields 300.
 */
@Serializable
data class LiveTrackingDirectiveResponse(
    val accepted: Boolean = false,
    val presenceState: String = "UNKNOWN",
    val shouldMonitorOfficePresence: Boolean = false,
    val shouldTrackLocation: Boolean = false,
    val trackingIntervalSeconds: Int = 300,
    val minimumDistanceMeters: Double = 50.0,
    val heartbeatIntervalSeconds: Int = 900,
    val updatedAtUtc: String? = null
)
