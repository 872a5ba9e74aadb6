/*
 * Holds sync status, and the defaults mean hidden, an empty message, no error and not complete.
 */
package com.brivedex.Attendance.ui.attendance

data class AttendanceSyncState(
    val isVisible: Boolean = false,
    val message: String = "",
    val isError: Boolean = false,
    val isComplete: Boolean = false
)
