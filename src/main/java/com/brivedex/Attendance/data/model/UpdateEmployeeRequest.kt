/*
 * Holds the employee fields sent to update one employee record, identified by employeeId.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization lets input omit defaulted fields; Json's default config also leaves out
 * values equal to their defaults when encoding.
 */
@Serializable
data class UpdateEmployeeRequest(
    val employeeId: Long,
    val firstName: String,
    val phone: String? = null,
    val address: String? = null,
    val joinDate: String,
    val dateOfBirth: String? = null,
    val salary: Double,
    val branchId: Int,
    val scheduleId: Long,
    val weeklyOff: Int,
    val salaryType: String = "FixedMonthly",
    val perClassRate: Double = 0.0
)
