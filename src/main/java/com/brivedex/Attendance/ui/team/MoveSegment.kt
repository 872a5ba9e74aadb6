/*
 * One movement between two coordinates with its distance, typed as a DaySegment that supplies the
 * shared start, end and duration fields.
 */
package com.brivedex.Attendance.ui.team

data class MoveSegment(
    override val startedAtUtc: String?,
    override val endedAtUtc: String?,
    override val durationMinutes: Long,
    val distanceMeters: Double,
    val fromLatitude: Double,
    val fromLongitude: Double,
    val toLatitude: Double,
    val toLongitude: Double
) : DaySegment
