package com.brivedex.Attendance.ui.kiosk

/**
 * A shift option identified by its id, with a display label.
 */
private data class KioskShift(
    val id: Long,
    val label: String
)
