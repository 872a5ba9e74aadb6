/*
 * Callable that passes each filter string it receives to vm.setFilter.
 */
package com.brivedex.Attendance.ui.admin

private class SetFilterRef(private val vm: AdminSalaryViewModel) : (String) -> Unit {
    override fun invoke(f: String) = vm.setFilter(f)
}
