/*
 * Reminder categories; rules not tied to duty start or end map to GENERAL.
 */
package com.brivedex.Attendance.reminder

enum class AttendanceReminderType {
    PUNCH_IN,
    PUNCH_OUT,
    GENERAL
}
