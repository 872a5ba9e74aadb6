/*
 * Maps a list row index to its branch's content type by passing that item to contentType.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus

internal class AdminDashboardItemContentType(
    private val items: List<BranchWiseCurrentStatus>,
    private val contentType: (BranchWiseCurrentStatus) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
