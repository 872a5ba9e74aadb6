/*
 * Adapts a per-item content-type lambda into an index-based function that looks up items[index].
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem

internal class ItemContentTypeFunction(
    private val contentType: (AdminScheduleItem) -> Any?,
    private val items: List<AdminScheduleItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
