/*
 * Shared shape for a timed segment: optional UTC start and end strings and a minute count.
 */
package com.brivedex.Attendance.ui.team

interface DaySegment {
    val startedAtUtc: String?
    val endedAtUtc: String?
    val durationMinutes: Long
}
