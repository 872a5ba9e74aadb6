package com.brivedex.Attendance.ui.kiosk

/**
 * A shift option identified by its id, with a display label.
 */
internal data class KioskShift(
    val id: Long,
    val label: String
)
