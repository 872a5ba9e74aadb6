/*
 * Holds one route point with non-null coordinates and an optional time and accuracy.
 */
package com.brivedex.Attendance.ui.team

import java.time.Instant

private data class ValidRoutePoint(
    val latitude: Double,
    val longitude: Double,
    val capturedAt: Instant?,
    val accuracyMeters: Double?,
)
