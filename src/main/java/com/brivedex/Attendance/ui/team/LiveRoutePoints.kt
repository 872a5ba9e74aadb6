/*
 * Checks live location history points for usable coordinates, merges two point lists without
 * duplicates in capture-time order, and builds the UTC start and end strings for one route day in
 * India time. Merging keys each point by a positive id, or else by time and coordinates, then
 * sorts by the instant parsed here.
 */
package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.abs

fun isUsableLiveLocationPoint(point: LiveLocationHistoryPoint): Boolean {
    val latitude = point.latitude ?: return false
    val longitude = point.longitude ?: return false
    if (!latitude.isFinite() || !longitude.isFinite()) return false
    if (kotlin.math.abs(latitude) > 90.0 || kotlin.math.abs(longitude) > 180.0) return false
    // A fix at (0, 0) is treated as a missing location
    if (abs(latitude) < 0.000001 && abs(longitude) < 0.000001) return false
    // A missing accuracy is accepted, but a reported one must be above 0 and at most 1000 meters,
    // so 0 or 1500 fails.
    val accuracy = point.accuracyMeters ?: return true
    return accuracy > 0.0 && accuracy <= 1000.0
}

fun mergeLiveRoutePoints(
    existing: List<LiveLocationHistoryPoint>,
    incoming: List<LiveLocationHistoryPoint>,
): List<LiveLocationHistoryPoint> {
    val seenKeys = mutableSetOf<Any>()
    return (existing + incoming)
        .filter { point ->
            val key = point.id.takeIf { it > 0L } ?: "${point.capturedAtUtc}:${point.latitude}:${point.longitude}"
            seenKeys.add(key)
        }
        .sortedWith { left: LiveLocationHistoryPoint, right: LiveLocationHistoryPoint ->
            compareValues(
                parseLiveLocationInstant(left.capturedAtUtc),
                parseLiveLocationInstant(right.capturedAtUtc),
            )
        }
}

internal fun parseLiveLocationInstant(value: String?): Instant {
    // Null or malformed text becomes EPOCH, so such points sort first.
    return runCatching { Instant.parse(value.orEmpty()) }.getOrDefault(Instant.EPOCH)
}

fun liveRouteUtcWindow(
    routeDate: LocalDate,
    now: ZonedDateTime = ZonedDateTime.now(ZoneId.of("Asia/Kolkata")),
): Pair<String, String> {
    val indiaZoneId = ZoneId.of("Asia/Kolkata")
    // IST is UTC+5:30, so midnight IST prints as 18:30Z on the previous day.
    val start = routeDate.atStartOfDay(indiaZoneId)
    val todayIst = now.withZoneSameInstant(indiaZoneId)
    val end = if (routeDate == todayIst.toLocalDate()) {
        todayIst
    } else {
        // A day other than today ends one millisecond before the next IST midnight, 23:59:59.999
        // IST or 18:29:59.999Z, while today ends at now.
        routeDate.plusDays(1).atStartOfDay(indiaZoneId).minusNanos(1_000_000)
    }
    return start.toInstant().toString() to end.toInstant().toString()
}
