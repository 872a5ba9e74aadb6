package com.brivedex.Attendance.ui.team

import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** How raw live-location fixes become the route, stops and day segments that the team screen draws. */
class TeamRoutePreparationTest {
    private val start = Instant.parse("2026-01-05T04:00:00Z")

    /** A fix [minute]s after the start, [step] × 300 m north of the office. */
    private fun fix(minute: Int, step: Double, accuracy: Double? = 10.0, lat: Double? = 23.7808 + step * 0.0027, lng: Double? = 90.4152) =
        LiveLocationHistoryPoint(minute + 1L, lat, lng, accuracy, null, start.plusSeconds(minute * 60L).toString())

    @Test fun staysBecomeStopsAndTheWayBetweenThemAMove() {
        val route = prepareRouteForDisplay((0..5).map { fix(it, 0.0) } + (6..9).map { fix(it, it - 5.0) } + (10..15).map { fix(it, 5.0) })
        assertEquals(listOf(StaySegment::class, MoveSegment::class, StaySegment::class), route.segments.map { it::class })
        val move = route.segments[1] as MoveSegment
        // From the first moving fix to the second stop's arrival: four legs of 300 m over four minutes.
        assertEquals(1200.0, move.distanceMeters, 5.0)
        assertEquals(4L, move.durationMinutes)
        assertEquals(listOf(5L, 5L), route.stops.map { it.durationMinutes })
        assertEquals(10, route.mergedIntoStops)
    }

    @Test fun aStayUnderFourMinutesIsNoStopAndDriftUnder20MetresNoMove() {
        val route = prepareRouteForDisplay((0..3).map { fix(it, it * 0.005) })
        assertTrue(route.stops.isEmpty())
        assertTrue(route.segments.isEmpty())
    }

    @Test fun unusableFixesAreLeftOffTheRoute() {
        val route = prepareRouteForDisplay(
            listOf(
                fix(0, 0.0), fix(1, 0.0, lat = null), fix(2, 0.0, lat = 0.0, lng = 0.0), fix(3, 0.0, lat = 89.0),
                fix(4, 1.0, accuracy = 80.0), // poorer than 60 m
                fix(5, 0.01), // 3 m from the last kept fix: jitter
                fix(6, 100.0), // 27 km in six minutes: an implausible jump
                fix(7, 1.0),
            )
        )
        assertEquals(listOf(fix(0, 0.0), fix(7, 1.0)), route.path)
        assertEquals(8, route.capturedCount)
        assertEquals(1, route.droppedForAccuracy)
        assertEquals(2, route.droppedAsJitter)
        assertFalse(isUsableLiveLocationPoint(fix(0, 0.0, accuracy = 1500.0)))
    }
}
