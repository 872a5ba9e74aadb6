/*
 * Carries a live-tracking policy decoded from JSON with kotlinx.serialization. Every property has
 * a default, so a key missing from the payload takes that value instead of failing the decode.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Intervals are in seconds and distance in meters. For example, the 300-second tracking default is
 * five minutes, and the 900-second heartbeat is fifteen. Timestamps stay unparsed strings.
 */
@Serializable
data class LiveTrackingPolicyResponse(
    val employeeId: Long = 0,
    val activeAttendanceId: Long? = null,
    val isEnabled: Boolean = false,
    val isClockedIn: Boolean = false,
    val lastPunchType: String = "",
    val presenceState: String = "UNKNOWN",
    val shouldMonitorOfficePresence: Boolean = false,
    val shouldTrackLocation: Boolean = false,
    val isOutsideOffice: Boolean = false,
    val trackingIntervalSeconds: Int = 300,
    val minimumDistanceMeters: Double = 50.0,
    val heartbeatIntervalSeconds: Int = 900,
    val officeExitGraceSeconds: Int = 120,
    val requiredFailedOfficeChecks: Int = 3,
    val officeEntryStableSeconds: Int = 120,
    val officeNetworks: List<OfficeNetworkDto> = emptyList(),
    val latestUpdatedAtUtc: String? = null,
    val latestIsActive: Boolean = false,
    val lastHeartbeatAtUtc: String? = null,
    val lastMovementAtUtc: String? = null,
    val diagnostic: String? = null
)
