/*
 * Maps a list row index to its branch's stable key by passing that item to key.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus

internal class AdminDashboardItemKey(
    private val items: List<BranchWiseCurrentStatus>,
    private val key: (BranchWiseCurrentStatus) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
