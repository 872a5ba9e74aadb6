/*
 * Pairs an integer branch id with its name.
 */
package com.brivedex.Attendance.ui.admin

data class SalaryBranchOption(val id: Int, val name: String)
