/*
 * Turns an employee-based content-type function into an index-based one by reading items[index].
 * An index outside the list throws.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.EmployeeItem

class EmployeePickItemContentType(
    private val contentType: (employee: EmployeeItem) -> Any?,
    private val items: List<EmployeeItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int) = contentType(items[index])

}
