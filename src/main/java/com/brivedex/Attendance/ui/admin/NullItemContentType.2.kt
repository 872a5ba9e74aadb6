package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem

/**
 * Gives every schedule item the same content type, null.
 */
private object NullItemContentType : (AdminScheduleItem) -> Any? {
    // Default content type for list items: always null.
    override fun invoke(item: AdminScheduleItem): Nothing? = null
}
