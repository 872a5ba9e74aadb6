package com.brivedex.Attendance.ui.admin

/**
 * The two ways AdminManualPunchScreen enters attendance.
 */
internal enum class AttendanceEntryMode {
    FullDay,
    OnePunch
}
