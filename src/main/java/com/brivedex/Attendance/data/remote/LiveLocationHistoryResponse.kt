/*
 * Holds an employee's live location history over a time window as decoded from JSON by
 * kotlinx.serialization, together with the latest known position, the presence state, the state
 * transitions and the route points. Each property takes either its camelCase or its PascalCase
 * key, so both key styles decode to the same object.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every property has a default, so absent keys do not fail decoding. For example, a body with only
 * "EmployeeId": 42 gives employeeId 42, retentionDays 90, presenceState "UNKNOWN", nextCursor 0
 * and empty points. The nullable trackingEnabled and liveActive keep an absent value (null) apart
 * from an explicit false.
 */
@Serializable
data class LiveLocationHistoryResponse(
    @JsonNames("employeeId", "EmployeeId") val employeeId: Long = 0L,
    @JsonNames("employeeName", "EmployeeName") val employeeName: String = "",
    @JsonNames("fromUtc", "FromUtc") val fromUtc: String? = null,
    @JsonNames("toUtc", "ToUtc") val toUtc: String? = null,
    @JsonNames("retentionDays", "RetentionDays") val retentionDays: Int = 90,
    @JsonNames("totalPointCount", "TotalPointCount") val totalPointCount: Int = 0,
    @JsonNames("returnedPointCount", "ReturnedPointCount") val returnedPointCount: Int = 0,
    @JsonNames("isDownsampled", "IsDownsampled") val isDownsampled: Boolean = false,
    @JsonNames("nextCursor", "NextCursor") val nextCursor: Long = 0L,
    @JsonNames("summary", "Summary") val summary: LiveRouteSummaryResponse? = null,
    @JsonNames("trackingEnabled", "TrackingEnabled") val trackingEnabled: Boolean? = null,
    @JsonNames("liveActive", "LiveActive") val liveActive: Boolean? = null,
    @JsonNames("presenceState", "PresenceState") val presenceState: String = "UNKNOWN",
    @JsonNames("lastHeartbeatAtUtc", "LastHeartbeatAtUtc") val lastHeartbeatAtUtc: String? = null,
    @JsonNames("lastMovementAtUtc", "LastMovementAtUtc") val lastMovementAtUtc: String? = null,
    @JsonNames("trackingDiagnostic", "TrackingDiagnostic") val trackingDiagnostic: String? = null,
    @JsonNames("latestLatitude", "LatestLatitude") val latestLatitude: Double? = null,
    @JsonNames("latestLongitude", "LatestLongitude") val latestLongitude: Double? = null,
    @JsonNames("latestAccuracyMeters", "LatestAccuracyMeters") val latestAccuracyMeters: Double? = null,
    @JsonNames("latestAddress", "LatestAddress") val latestAddress: String? = null,
    @JsonNames("latestCapturedAtUtc", "LatestCapturedAtUtc") val latestCapturedAtUtc: String? = null,
    @JsonNames("latestUpdatedAtUtc", "LatestUpdatedAtUtc") val latestUpdatedAtUtc: String? = null,
    @JsonNames("transitions", "Transitions") val transitions: List<LiveTrackingTransitionItem> = emptyList(),
    @JsonNames("points", "Points") val points: List<LiveLocationHistoryPoint> = emptyList()
)
