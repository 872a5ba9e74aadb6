/*
 * Presents a RouteStop as a DaySegment, reading its times, duration and coordinates straight from
 * the wrapped stop on every access.
 */
package com.brivedex.Attendance.ui.team

/** A day segment spent at a [RouteStop]. */
data class StaySegment(val stop: RouteStop) : DaySegment {
    override val startedAtUtc: String? get() = stop.startedAtUtc
    override val endedAtUtc: String? get() = stop.endedAtUtc
    override val durationMinutes: Long get() = stop.durationMinutes
    val latitude: Double get() = stop.latitude
    val longitude: Double get() = stop.longitude
}
