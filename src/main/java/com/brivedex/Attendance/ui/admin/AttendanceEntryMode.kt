package com.brivedex.Attendance.ui.admin

/**
 * Private, so only this file can name these two entry modes.
 */
private enum class AttendanceEntryMode {
    FullDay,
    OnePunch
}
