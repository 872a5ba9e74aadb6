/*
 * Serializable payload with a single Long field, the employee id.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val employeeId: Long
)
