/*
 * Serializable request carrying an employee's new login credentials; role defaults to "User" when
 * omitted.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateAccountRequest(
    val employeeId: Long,
    val email:      String,
    val password:   String,
    val role:       String = "User"
)
