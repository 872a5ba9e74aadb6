/*
 * Holds one immutable snapshot of the live route view for one employee: loading and error state,
 * the route's points, summary and transitions, and presence and heartbeat details.
 */
package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import com.brivedex.Attendance.data.remote.LiveRouteSummaryResponse
import com.brivedex.Attendance.data.remote.LiveTrackingTransitionItem
import java.time.LocalDate

/**
 * Every field has a default, so the no-argument constructor gives an empty, not-loading state;
 * timestamps stay as nullable strings and are not parsed here.
 */
data class LiveRouteUiState(
    val isLoading: Boolean = false,
    val employeeName: String = "",
    val routeDate: LocalDate? = null,
    val points: List<LiveLocationHistoryPoint> = emptyList(),
    val totalPointCount: Int = 0,
    val isDownsampled: Boolean = false,
    val nextCursor: Long = 0L,
    val summary: LiveRouteSummaryResponse? = null,
    val retentionDays: Int = 90,
    val presenceState: String = "UNKNOWN",
    val lastHeartbeatAtUtc: String? = null,
    val lastMovementAtUtc: String? = null,
    val diagnostic: String? = null,
    val transitions: List<LiveTrackingTransitionItem> = emptyList(),
    val errorMessage: String? = null,
    val updatedAtMillis: Long = 0L
)
