package com.brivedex.Attendance.util

import com.brivedex.Attendance.utils.NetworkType

/**
 * Snapshot of live-location state. Defaults mean no GPS, no network and no fix; coordinates,
 * accuracy and timestamp stay null until a fix exists.
 */
data class LiveLocationState(
    val isGpsEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val networkType: NetworkType = NetworkType.NONE,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    val accuracyMeters: Float? = null,
    /** When the current [latitude]/[longitude] fix was taken (millis); null until a fix exists. */
    val locationUpdatedAtMillis: Long? = null,
    /** True while a better reading is still being awaited after the current [latitude]/[longitude] was surfaced. */
    val isImprovingAccuracy: Boolean = false,
    /** Short warning/error message; null when there is none. */
    val error: String? = null,
)
