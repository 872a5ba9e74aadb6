package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * One employee of a branch with a status, the punch list and the last known
 * live-tracking position.
 */
@Serializable
public data class BranchEmployeeStatus(
    val employeeId   : Long,
    val employeeName : String,
    val phoneNumber  : String? = null,
    val status       : String,
    val punchList    : List<PunchDto> = emptyList(),
    val liveTrackingEnabled: Boolean = false,
    val liveActive: Boolean = false,
    val liveLatitude: Double? = null,
    val liveLongitude: Double? = null,
    val liveAccuracyMeters: Double? = null,
    val liveAddress: String? = null,
    val liveUpdatedAtUtc: String? = null
)
