package com.brivedex.Attendance.util

/**
 * Decides whether a live-location reading is good enough to use for an outside-location punch.
 *
 * A reading is usable when, relative to `nowMillis`:
 *   - it has an accuracy, a timestamp and a lat/lng pair;
 *   - its accuracy is ≤ [MAX_ACCURACY_METRES];
 *   - its age is non-negative and ≤ [MAX_FIX_AGE_MS].
 *
 * Pure — `nowMillis` is passed in so the staleness boundary can be tested.
 */
object OutsidePunchLocation {
    const val MAX_ACCURACY_METRES = 500f
    const val MAX_FIX_AGE_MS = 120_000L
    const val PRECISE_ACCURACY_METRES = 50f
    const val WAIT_TIMEOUT_MS = 30_000L
    const val PRECISE_WAIT_MS = 8_000L

    fun isUsable(state: LiveLocationState, nowMillis: Long): Boolean {
        val accuracy = state.accuracyMeters ?: return false
        val updatedAt = state.locationUpdatedAtMillis ?: return false
        if (state.latitude == null || state.longitude == null) return false
        if (accuracy > MAX_ACCURACY_METRES) return false
        // Example: fix at 1,000 and now 61,000 gives an age of 60,000 ms, which is usable. A
        // negative age means a timestamp ahead of nowMillis and is rejected.
        val age = nowMillis - updatedAt
        if (age < 0 || age > MAX_FIX_AGE_MS) return false
        return true
    }

    fun isPrecise(state: LiveLocationState, nowMillis: Long): Boolean =
        isUsable(state, nowMillis) && (state.accuracyMeters ?: Float.MAX_VALUE) <= PRECISE_ACCURACY_METRES
}
