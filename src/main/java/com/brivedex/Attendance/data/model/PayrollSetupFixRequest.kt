/*
 * Serializable payload of employee IDs; a missing list decodes as empty.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PayrollSetupFixRequest(
    val employeeIds: List<Long> = emptyList(),
)
