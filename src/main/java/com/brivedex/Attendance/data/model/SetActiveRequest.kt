/*
 * Serializable pair of an employee id and the active flag to apply to that employee.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SetActiveRequest(val employeeId: Long, val isActive: Boolean)
