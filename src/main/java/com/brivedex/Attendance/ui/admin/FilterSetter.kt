/*
 * Callable that passes its fixed, possibly null, value to vm.setFilter when invoked.
 */
package com.brivedex.Attendance.ui.admin

internal class FilterSetter(private val vm: AdminSalaryViewModel, private val value: String?) : () -> Unit {
    override fun invoke() = vm.setFilter(value)
}
