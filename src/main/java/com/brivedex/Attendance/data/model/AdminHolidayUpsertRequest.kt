/*
 * Serializable holiday upsert payload: a date, optional details, a branch id and an optional
 * expected version.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminHolidayUpsertRequest(
    val id: Long = 0L,
    val date: String,
    val details: String? = null,
    val branchId: Int,
    val expectedVersion: String? = null
)
