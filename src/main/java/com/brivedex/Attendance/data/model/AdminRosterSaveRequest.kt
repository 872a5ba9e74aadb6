package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * An employee's weekly roster from effectiveFrom (yyyy-MM-dd); a null effectiveTo keeps it until
 * changed. expectedVersion is the roster's version as loaded.
 */
@Serializable
data class AdminRosterSaveRequest(
    val effectiveFrom: String,
    val effectiveTo: String? = null,
    val days: List<AdminRosterDaySave>,
    val note: String? = null,
    val confirmPayrollImpact: Boolean = false,
    val expectedVersion: String? = null,
)
