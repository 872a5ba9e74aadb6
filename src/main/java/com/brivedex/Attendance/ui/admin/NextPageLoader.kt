/*
 * Callable that asks the view model to load the next page.
 */
package com.brivedex.Attendance.ui.admin

internal class NextPageLoader(private val vm: AdminSalaryViewModel) : () -> Unit {
    override fun invoke() = vm.loadNextPage()
}
