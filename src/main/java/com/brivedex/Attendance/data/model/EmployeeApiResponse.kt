/*
 * Decodes a reply message plus an employee ID, which is null when the input omits it.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeApiResponse(
    val message: String,
    val employeeId: Long? = null
)
