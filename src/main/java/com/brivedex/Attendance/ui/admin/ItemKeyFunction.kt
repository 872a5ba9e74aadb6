/*
 * Adapts a per-item key lambda into an index-based key function that reads items[index].
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem

internal class ItemKeyFunction(
    private val key: (AdminScheduleItem) -> Any,
    private val items: List<AdminScheduleItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
