package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.AdminScheduleItem
import com.brivedex.Attendance.data.model.AdminScheduleUpsertRequest

/**
 * Pairs a schedule item with an upsert request.
 */
internal data class PendingScheduleImpact(
    val schedule: AdminScheduleItem,
    val request: AdminScheduleUpsertRequest
)
