package com.brivedex.Attendance.ui.attendance

/**
 * Top-level private makes this class visible only inside this file.
 */
private data class SelfieChallengeResult(
    val confidence: Double
)
