/*
 * Holds an employee id and a display name as one value.
 */
package com.brivedex.Attendance.ui.admin

data class SalaryEmployeeOption(
    val id: Long,
    val name: String
)
