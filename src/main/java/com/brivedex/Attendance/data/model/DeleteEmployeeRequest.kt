/*
 * Serializable request body naming, by its Long ID, the one employee to delete.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteEmployeeRequest(
    val employeeId: Long
)
