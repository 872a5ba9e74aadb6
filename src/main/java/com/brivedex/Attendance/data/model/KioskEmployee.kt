/*
 * Holds one employee's kiosk record and works out which punch type comes next from the last
 * recorded entry.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Only employeeId lacks a default, so decoding accepts missing keys; nextEntryType has no backing
 * field, is not serialized, and matches case-insensitively ("in" gives OUT, null gives IN).
 */
@Serializable
data class KioskEmployee(
    val employeeId: Long,
    val name: String = "",
    val scheduleId: Long = 0,
    val scheduleName: String? = null,
    val timeIn: String? = null,
    val timeOut: String? = null,
    val hasPhoto: Boolean = false,
    val photoVersion: Long? = null,
    val lastEntryType: String? = null,
    val lastPunchTime: String? = null
) {
    // The next punch is OUT after an IN, otherwise IN.
    val nextEntryType: String
        get() = if (lastEntryType.equals("IN", true)) "OUT" else "IN"
}
