package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import kotlin.ranges.coerceIn

/** A prepared route: the path, its stops and segments, and counts about the captured points. */
data class PreparedRoute(
    /** Path the map draws. */
    val path: List<LiveLocationHistoryPoint>,
    val stops: List<RouteStop>,
    /** Stays and movements of the day. */
    val segments: List<DaySegment>,
    val capturedCount: Int,
    val droppedForAccuracy: Int,
    val mergedIntoStops: Int,
    val droppedAsJitter: Int,
    val trackedMinutes: Long,
    /** The portion of [trackedMinutes] backed by a recorded trail. */
    val coveredMinutes: Long
) {
    val isEmpty: Boolean get() = path.isEmpty()

    /** Share of [trackedMinutes] that is covered, 0..100; 100 when nothing was tracked. */
    val coveragePercent: Int
        get() {
            // Avoids dividing by zero; a negative total also counts as full coverage.
            if (trackedMinutes <= 0L) return 100
            // Truncates toward zero: 45 of 60 minutes gives 75, and 59 of 60 gives 98. If
            // coveredMinutes exceeds trackedMinutes, the result is clamped to 100.
            return ((coveredMinutes.toDouble() / trackedMinutes.toDouble()) * 100.0)
                .toInt().coerceIn(0, 100)
        }
}
