package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem

/**
 * Private to this file; defaults mean no source schedule and no duplication.
 */
private data class ScheduleEditorConfig(
    val original: AdminScheduleItem? = null,
    val duplicate: Boolean = false
)
