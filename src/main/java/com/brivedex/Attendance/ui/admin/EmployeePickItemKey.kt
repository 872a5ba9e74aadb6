/*
 * Turns an employee-based key function into an index-based one by reading items[index], so a lazy
 * list can ask per index.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.EmployeeItem

class EmployeePickItemKey(
    private val key: (employee: EmployeeItem) -> Any,
    private val items: List<EmployeeItem>,
) : (Int) -> Any {

    override fun invoke(index: Int) = key(items[index])

}
