package com.brivedex.Attendance.ui.admin

/**
 * The pages AdminWorkSetupScreen switches between.
 */
internal enum class WorkSetupPage {
    Home,
    Schedules,
    EmployeeWeek
}
