/*
 * Callable that forwards each month string it receives to vm.setMonthFilter.
 */
package com.brivedex.Attendance.ui.admin

internal class MonthFilterRef(private val vm: AdminSalaryViewModel) : (String) -> Unit {
    override fun invoke(m: String) = vm.setMonthFilter(m)
}
