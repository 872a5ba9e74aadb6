/*
 * Turns a day of stored location fixes into route data for display, leaving the stored data
 * untouched. Fixes that cannot be drawn or are too inaccurate are dropped first. The remaining
 * fixes are grouped, in list order, into runs that stay near a running centroid. A run that is
 * long, lasting and compact enough becomes a stop, and only one real fix of it stays on the path;
 * other runs are thinned by jitter and speed checks. The day is then split into move and stay
 * segments, and tracked and covered minutes are added up, all relying on the input being in
 * capture order.
 */
package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import java.time.Duration
import java.time.Instant
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Mean Earth radius, in meters, used by the haversine distance.
 */
private const val EARTH_RADIUS_METERS = 6_371_000.0

/**
 * Converts raw server points into a smooth, explainable route + stops.
 * Does not change what the server stored — display only.
 */
fun prepareRouteForDisplay(
    points: List<LiveLocationHistoryPoint>,
    maximumAccuracyMeters: Double = 60.0,
    stopRadiusMeters: Double = 35.0,
    stopMinimumMinutes: Long = 4,
    stopMinimumPoints: Int = 3,
    maximumSpeedKmh: Double = 150.0
): PreparedRoute {
    val rawCount = points.size
    // A fix with unknown accuracy is kept; only a reported accuracy above the limit excludes it.
    val usable = points.filter { isDrawableFix(it) && (it.accuracyMeters == null || it.accuracyMeters <= maximumAccuracyMeters) }
    // Undrawable fixes are left out of both counts, so this counts accuracy drops only; 10 fixes
    // with 2 undrawable and 7 usable give 1.
    val droppedPoor = points.filter { isDrawableFix(it) }.size - usable.size
    if (usable.isEmpty()) {
        return PreparedRoute(
            emptyList(),
            emptyList(),
            emptyList(),
            rawCount,
            droppedPoor,
            0,
            0,
            0,
            0
        )
    }

    val smooth = mutableListOf<LiveLocationHistoryPoint>()
    val stops = mutableListOf<RouteStop>()
    var clusteredRemoved = 0
    var jitterRemoved = 0
    var cluster = mutableListOf<LiveLocationHistoryPoint>()

    // A qualifying run collapses to one path point and adds size-1 to the merged count. Otherwise
    // each point is checked against the last kept path point, not the previous raw fix, so a
    // string of dropped jitter keeps measuring from the same anchor.
    fun flushCluster() {
        val stop = toStopOrNull(cluster, stopRadiusMeters, stopMinimumMinutes, stopMinimumPoints)
        if (stop != null) {
            stops.add(stop)
            val dropped = cluster.size - 1
            clusteredRemoved += dropped
            smooth.add(representative(cluster))
        } else {
            for (point in cluster) {
                val reference = smooth.lastOrNull()
                when {
                    reference == null -> smooth.add(point)
                    isJitter(reference, point) -> jitterRemoved++
                    isImplausibleJump(reference, point, maximumSpeedKmh) -> jitterRemoved++
                    else -> smooth.add(point)
                }
            }
        }
        // Starts the next run empty; the main loop adds the point that broke the run straight
        // after.
        cluster = mutableListOf()
    }

    cluster.add(usable.first())
    for (point in usable.drop(1)) {
        // The run always holds at least one point here, because it is seeded before the loop and
        // again after each flush, so the centroid never divides by zero.
        val rep = cluster.centroid()
        // Membership is tested against the moving centroid, so a slow drift can extend a run;
        // toStopOrNull later rejects it if any member lies outside the radius of the final
        // centroid.
        val nearStop = distanceMeters(rep.first, rep.second, point.latitude!!, point.longitude!!) <= stopRadiusMeters
        if (nearStop || cluster.isEmpty()) {
            cluster.add(point)
        } else {
            flushCluster()
            cluster.add(point)
        }
    }
    // Flushes the final run, which the loop never closes itself.
    if (cluster.isNotEmpty()) {
        flushCluster()
    }

    // Always keep the newest server point on the polyline when it is not already a stop marker
    val last = usable.last()
    // When the final run became a stop, its representative may differ from the newest fix;
    // matching on the stop's end time keeps that fix from being drawn beside the marker.
    val alreadyAtLastStop = stops.any { stop -> stop.containsSameMoment(last) }
    // Identity comparison: the newest fix is appended only when that exact object is not already
    // the path's tail.
    if (smooth.lastOrNull() !== last && !alreadyAtLastStop) {
        smooth.add(last)
    }

    // Segments use every usable fix, so points dropped as jitter still count toward move distance.
    val segments = buildDaySegments(usable, stops)

    return PreparedRoute(
        path = smooth,
        stops = stops,
        segments = segments,
        capturedCount = rawCount,
        droppedForAccuracy = droppedPoor,
        mergedIntoStops = clusteredRemoved,
        droppedAsJitter = jitterRemoved,
        trackedMinutes = trackedSpanMinutes(usable),
        coveredMinutes = coveredMinutes(usable)
    )
}

/**
 * Rejects missing or non-finite coordinates, latitudes beyond the ±85.05112878 bound, points
 * within 1e-6 degrees of (0,0) and non-positive accuracy.
 */
fun isDrawableFix(point: LiveLocationHistoryPoint): Boolean {
    val lat = point.latitude ?: return false
    val lng = point.longitude ?: return false
    if (!lat.isFinite() || !lng.isFinite()) return false
    if (lat !in -85.05112878..85.05112878 || lng !in -180.0..180.0) return false
    if (kotlin.math.abs(lat) < 1e-6 && kotlin.math.abs(lng) < 1e-6) return false
    val accuracy = point.accuracyMeters
    if (accuracy != null && accuracy <= 0.0) return false
    return true
}

private fun isJitter(
    previous: LiveLocationHistoryPoint,
    candidate: LiveLocationHistoryPoint
): Boolean {
    val distance = distanceMeters(
        previous.latitude!!,
        previous.longitude!!,
        candidate.latitude!!,
        candidate.longitude!!
    )
    // The noise floor is 8 m or three quarters of the worse accuracy; with accuracies of 20 and 40
    // it is 30 m, so a 25 m step is dropped.
    val noise = maxOf(8.0, maxOf(previous.accuracyMeters ?: 0.0, candidate.accuracyMeters ?: 0.0) * 0.75)
    return distance < noise
}

private fun isImplausibleJump(
    previous: LiveLocationHistoryPoint,
    candidate: LiveLocationHistoryPoint,
    maximumSpeedKmh: Double
): Boolean {
    // When either time is missing or unparsable, the point is not treated as a jump and is kept.
    val prevTime = parseFixInstant(previous.capturedAtUtc) ?: return false
    val nextTime = parseFixInstant(candidate.capturedAtUtc) ?: return false
    // Whole seconds only, so gaps under one second or going backwards never count as jumps.
    val seconds = Duration.between(prevTime, nextTime).seconds
    if (seconds <= 0) return false
    val distance = distanceMeters(
        previous.latitude!!,
        previous.longitude!!,
        candidate.latitude!!,
        candidate.longitude!!
    )
    // Meters per second times 3.6 gives km/h; 2000 m in 30 s is 240 km/h, above the default 150.
    val speedKmh = (distance / seconds) * 3.6
    return speedKmh > maximumSpeedKmh
}

/**
 * A plain average of degrees with no wrap at ±180; the list must be non-empty with non-null
 * coordinates.
 */
private fun List<LiveLocationHistoryPoint>.centroid(): Pair<Double, Double> {
    var lat = 0.0
    var lng = 0.0
    for (p in this) {
        lat += p.latitude!!
        lng += p.longitude!!
    }
    val size = size.toDouble()
    return lat / size to lng / size
}

/**
 * Picks the real fix nearest the centroid, so the path point keeps an actual timestamp.
 */
private fun representative(points: List<LiveLocationHistoryPoint>): LiveLocationHistoryPoint {
    val (lat, lng) = points.centroid()
    return points.minByOrNull { distanceMeters(lat, lng, it.latitude!!, it.longitude!!) }
        ?: points.first()
}

private fun toStopOrNull(
    points: List<LiveLocationHistoryPoint>,
    stopRadiusMeters: Double,
    stopMinimumMinutes: Long,
    stopMinimumPoints: Int
): RouteStop? {
    // The minutes are truncated, so a run lasting 3 min 59 s fails the default 4-minute minimum.
    if (points.size < stopMinimumPoints) return null
    val start = parseFixInstant(points.first().capturedAtUtc) ?: return null
    val end = parseFixInstant(points.last().capturedAtUtc) ?: return null
    val minutes = Duration.between(start, end).toMinutes()
    if (minutes < stopMinimumMinutes) return null

    val (lat, lng) = points.centroid()
    val maxExtent = points.maxOf { distanceMeters(lat, lng, it.latitude!!, it.longitude!!) }
    if (maxExtent > stopRadiusMeters) return null

    return RouteStop(
        latitude = lat,
        longitude = lng,
        startedAtUtc = points.first().capturedAtUtc,
        endedAtUtc = points.last().capturedAtUtc,
        durationMinutes = minutes,
        pointCount = points.size,
        address = points.firstNotNullOfOrNull { it.address?.takeIf(String::isNotBlank) }
    )
}

/**
 * Matches by exact timestamp string; a stop with no end time never matches.
 */
private fun RouteStop.containsSameMoment(point: LiveLocationHistoryPoint): Boolean =
    endedAtUtc != null && endedAtUtc == point.capturedAtUtc

/**
 * Break the day on stay moments and add move-only segments between stops.
 */
private fun buildDaySegments(
    rawPoints: List<LiveLocationHistoryPoint>,
    stops: List<RouteStop>
): List<DaySegment> {
    if (rawPoints.isEmpty()) return emptyList()
    if (stops.isEmpty()) {
        return listOfNotNull(moveBetween(rawPoints))
    }
    val segments = mutableListOf<DaySegment>()
    var cursor = 0
    for (stop in stops) {
        val arriveAt = parseFixInstant(stop.startedAtUtc)
        // Finds the first fix at or after arrival; fixes with unparsable times never match.
        val intervalStart = rawPoints.indexOfFirst { parseFixInstant(it.capturedAtUtc)?.let { t -> arriveAt != null && !t.isBefore(arriveAt) } == true }
        val startIdx = if (intervalStart >= 0) intervalStart else rawPoints.size
        if (startIdx > cursor) {
            // The range includes the arrival fix, so the move ends where the stay begins.
            val before = rawPoints.subList(cursor, startIdx + 1).coerceToRange(rawPoints)
            moveBetween(before)?.let { segments.add(it) }
        }
        segments.add(StaySegment(stop))
        val leaveAt = parseFixInstant(stop.endedAtUtc)
        val intervalEnd = rawPoints.indexOfLast { parseFixInstant(it.capturedAtUtc)?.let { t -> leaveAt != null && !t.isAfter(leaveAt) } == true }
        // Resumes after the last fix at or before departure, or at the arrival index when none is
        // found.
        cursor = if (intervalEnd >= 0) intervalEnd + 1 else startIdx
    }
    // A trailing move needs at least two fixes after the cursor.
    if (cursor < rawPoints.size - 1) {
        moveBetween(rawPoints.subList(cursor, rawPoints.size))?.let { segments.add(it) }
    }
    return segments
}

private fun List<LiveLocationHistoryPoint>.coerceToRange(
    source: List<LiveLocationHistoryPoint>
): List<LiveLocationHistoryPoint> = if (isEmpty()) source.take(0) else this

private fun moveBetween(points: List<LiveLocationHistoryPoint>): MoveSegment? {
    if (points.size < 2) return null
    val first = points.first()
    val last = points.last()
    val start = parseFixInstant(first.capturedAtUtc)
    val end = parseFixInstant(last.capturedAtUtc)
    val km = points.zipWithNext { a, b ->
        distanceMeters(a.latitude!!, a.longitude!!, b.latitude!!, b.longitude!!)
    }.sum()
    // The sum is in meters; moves totalling under 20 m produce no segment.
    if (km < 20.0) return null
    return MoveSegment(
        startedAtUtc = first.capturedAtUtc,
        endedAtUtc = last.capturedAtUtc,
        durationMinutes = if (start != null && end != null) Duration.between(start, end).toMinutes().coerceAtLeast(0) else 0,
        distanceMeters = km,
        fromLatitude = first.latitude!!,
        fromLongitude = first.longitude!!,
        toLatitude = last.latitude!!,
        toLongitude = last.longitude!!
    )
}

private fun trackedSpanMinutes(points: List<LiveLocationHistoryPoint>): Long {
    // Uses the first and last parseable timestamps, returning 0 if either is absent.
    val start = parseFixInstant(points.firstOrNull { parseFixInstant(it.capturedAtUtc) != null }?.capturedAtUtc) ?: return 0
    val end = parseFixInstant(points.lastOrNull { parseFixInstant(it.capturedAtUtc) != null }?.capturedAtUtc) ?: return 0
    return Duration.between(start, end).toMinutes().coerceAtLeast(0)
}

/** Sum of gaps between consecutive fixes, ignoring gaps of 16 minutes or more. */
private fun coveredMinutes(points: List<LiveLocationHistoryPoint>): Long {
    if (points.isEmpty()) return 0
    var total = 0L
    var previous = points.first()
    for (current in points.drop(1)) {
        val prevTime = parseFixInstant(previous.capturedAtUtc)
        val nextTime = parseFixInstant(current.capturedAtUtc)
        if (prevTime != null && nextTime != null) {
            val gap = Duration.between(prevTime, nextTime).toMinutes()
            // Only truncated gaps from 0 to 15 minutes are added; fixes at minutes 0, 5 and 30
            // give 5, because the 25-minute gap is skipped and negative gaps are too.
            if (gap in 0..15) total += gap
        }
        previous = current
    }
    return total
}

/**
 * Haversine great-circle distance in meters between two degree coordinates.
 */
fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
        sin(dLng / 2) * sin(dLng / 2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return EARTH_RADIUS_METERS * c
}

private fun parseFixInstant(value: String?): Instant? {
    // A space separator becomes T, so "date time" strings parse, and blank input yields null.
    val normalized = value?.trim()?.replace(" ", "T")?.ifBlank { null } ?: return null
    val timePart = normalized.substringAfter('T', "")
    // Only the time part after T is searched, so the date's hyphens do not count as an offset
    // sign.
    val hasZoneSuffix = normalized.endsWith("Z", ignoreCase = true) ||
        timePart.contains('+') ||
        timePart.drop(1).contains('-')
    // Times without a zone are read as UTC; anything Instant.parse rejects becomes null.
    val asUtc = if (hasZoneSuffix) normalized else normalized + "Z"
    return runCatching { Instant.parse(asUtc) }.getOrNull()
}
