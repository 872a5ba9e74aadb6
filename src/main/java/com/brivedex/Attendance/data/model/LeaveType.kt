/*
 * Names five leave kinds, each paired with a human-readable label string.
 */
package com.brivedex.Attendance.data.model

enum class LeaveType(val label: String) {
    CASUAL("Casual Leave"),
    SICK("Sick Leave"),
    ANNUAL("Annual Leave"),
    UNPAID("Unpaid Leave"),
    OTHER("Other")
}
