/*
 * One route sample: position, optional accuracy in meters, preformatted time label.
 */
package com.brivedex.Attendance.ui.team

internal data class CanvasRoutePoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double?,
    val displayTime: String
)
