/*
 * An editable clock-in/out pair, where a non-null id marks a stored entry.
 */
package com.brivedex.Attendance.ui.admin

import java.time.LocalTime

data class WorkPeriodDraft(
    val key: Int,
    val clockInId: Long? = null,
    val clockIn: LocalTime? = null,
    val clockOutId: Long? = null,
    val clockOut: LocalTime? = null
) {
    /**
     * True only when both ids are null.
     */
    val isNew: Boolean
        get() = clockInId == null && clockOutId == null
}
