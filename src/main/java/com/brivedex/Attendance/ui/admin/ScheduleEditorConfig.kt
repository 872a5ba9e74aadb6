package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem

/**
 * Defaults mean no source schedule and no duplication.
 */
internal data class ScheduleEditorConfig(
    val original: AdminScheduleItem? = null,
    val duplicate: Boolean = false
)
