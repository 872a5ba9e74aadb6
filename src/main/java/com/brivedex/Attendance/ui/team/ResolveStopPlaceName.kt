/*
 * Reverse geocodes a stop to a single address and returns its street, or else its sub-locality,
 * its locality or its first address line.
 */
package com.brivedex.Attendance.ui.team

import android.location.Geocoder

/**
 * Best-effort [Geocoder] lookup for a stop coordinate.
 */
@Suppress("TooGenericExceptionCaught")
internal fun resolveStopPlaceName(
    geocoder: Geocoder,
    segment: StaySegment,
): String? {
    return try {
        geocoder.getFromLocation(segment.latitude, segment.longitude, 1)
            ?.firstOrNull()
            ?.let { address ->
                address.thoroughfare
                    ?: address.subLocality
                    ?: address.locality
                    ?: address.getAddressLine(0)
            }
    } catch (_: Throwable) {
        // Any thrown failure gives null, the same as when no address is found.
        null
    }
}
