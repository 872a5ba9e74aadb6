/*
 * Maps a list row index to its employee's content type by passing that item to contentType.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.BranchEmployeeStatus

internal class BranchEmployeeStatusContentType(
    private val items: List<BranchEmployeeStatus>,
    private val contentType: (BranchEmployeeStatus) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
