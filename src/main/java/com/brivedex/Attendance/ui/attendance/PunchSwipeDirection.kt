/*
 * Visible only within its module; two values, one per swipe direction.
 */
package com.brivedex.Attendance.ui.attendance

internal enum class PunchSwipeDirection {
    SwipeRightForIn,
    SwipeLeftForOut
}
