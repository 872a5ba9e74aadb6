/*
 * Holds a live route summary decoded from JSON with kotlinx.serialization, accepting each key in
 * camelCase or PascalCase.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every field has a default, so a missing key decodes to zero, or to null for
 * medianAccuracyMeters, instead of failing.
 */
@Serializable
data class LiveRouteSummaryResponse(
    @JsonNames("validatedDistanceMeters", "ValidatedDistanceMeters")
    val validatedDistanceMeters: Double = 0.0,
    @JsonNames("trackingMinutes", "TrackingMinutes")
    val trackingMinutes: Int = 0,
    @JsonNames("movingMinutes", "MovingMinutes")
    val movingMinutes: Int = 0,
    @JsonNames("stoppedMinutes", "StoppedMinutes")
    val stoppedMinutes: Int = 0,
    @JsonNames("medianAccuracyMeters", "MedianAccuracyMeters")
    val medianAccuracyMeters: Double? = null
)
