package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Represents a single attendance entry in the admin's detailed list.
 * Every property has a default value, so any field may be missing from the
 * serialized data.
 */
@Serializable
data class AdminAttendanceEntry(
    val id: Long? = null,
    val statusAttendance: String? = null,
    val noteAttendance: String? = null,
    val isApproved: Boolean = false,
    val timeIn: String? = null,
    val entryType: String? = null,

    // Location and network data of the entry.
    val networkIP: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
)
