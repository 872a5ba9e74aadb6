package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem
import com.brivedex.Attendance.data.model.AdminScheduleUpsertRequest

/**
 * Private to this file; pairs a schedule item with an upsert request.
 */
private data class PendingScheduleImpact(
    val schedule: AdminScheduleItem,
    val request: AdminScheduleUpsertRequest
)
