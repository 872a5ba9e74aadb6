package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable request body whose nullable fields default to null, while salaryType, perClassRate
 * and role have fixed fallbacks, so callers must supply only firstName, joinDate, salary,
 * branchId, scheduleId and weeklyOff.
 */
@Serializable
data class CreateEmployeeRequest(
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
    val perClassRate: Double = 0.0,
    val email: String? = null,
    val password: String? = null,
    val role: String = "User"
)
