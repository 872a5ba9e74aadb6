/*
 * Maps a list row index to its employee's stable key by passing that item to key.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.BranchEmployeeStatus

internal class BranchEmployeeStatusKey(
    private val items: List<BranchEmployeeStatus>,
    private val key: (BranchEmployeeStatus) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
