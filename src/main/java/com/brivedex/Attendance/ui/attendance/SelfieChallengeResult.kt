/*
 * Module-internal wrapper holding a single confidence value from a selfie challenge.
 */
package com.brivedex.Attendance.ui.attendance

internal data class SelfieChallengeResult(
    val confidence: Double
)
