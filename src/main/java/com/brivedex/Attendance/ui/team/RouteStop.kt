package com.brivedex.Attendance.ui.team

/** A stop: a location the person stayed at. */
data class RouteStop(
    val latitude: Double,
    val longitude: Double,
    val startedAtUtc: String?,
    val endedAtUtc: String?,
    val durationMinutes: Long,
    val pointCount: Int,
    val address: String?
)
