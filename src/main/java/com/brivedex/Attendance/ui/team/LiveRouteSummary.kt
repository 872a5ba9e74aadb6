/*
 * Holds the figures shown for a live route, with placeholder defaults when there is no data.
 */
package com.brivedex.Attendance.ui.team

data class LiveRouteSummary(
    val pointCount: Int = 0,
    val distanceMeters: Double = 0.0,
    val durationMinutes: Long? = null,
    val averageAccuracyMeters: Double? = null,
    val lastSeenLabel: String = "--",
)
