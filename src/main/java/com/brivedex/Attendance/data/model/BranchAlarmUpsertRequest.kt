/*
 * Serializable payload describing one branch alarm; the first four fields have no defaults and
 * must be supplied.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Fields left out of the input take the defaults below when decoded.
 */
@Serializable
data class BranchAlarmUpsertRequest(
    val branchId: Int,
    val name: String,
    val referenceType: String,
    val relation: String,
    val offsetMinutes: Int = 0,
    val fixedTime: String? = null,
    val isEnabled: Boolean = true,
    val expectedVersion: String? = null
)
