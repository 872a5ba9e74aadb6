package com.brivedex.Attendance.ui.admin

/**
 * Private enum, so only code in this file can name these pages.
 */
private enum class WorkSetupPage {
    Home,
    Schedules,
    EmployeeWeek
}
