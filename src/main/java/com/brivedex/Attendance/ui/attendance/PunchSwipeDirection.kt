package com.brivedex.Attendance.ui.attendance

/**
 * Top-level private makes this enum visible only inside this file.
 */
private enum class PunchSwipeDirection {
    SwipeRightForIn,
    SwipeLeftForOut
}
