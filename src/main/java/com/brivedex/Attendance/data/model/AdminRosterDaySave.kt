/*
 * Serializable record of one weekday's duty flag and optional schedule id, which is null when not
 * given.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminRosterDaySave(
    val dayOfWeek: Int,
    val isDutyDay: Boolean,
    val scheduleId: Long? = null,
)
