/*
 * Holds one employee's record as an immutable value that kotlinx.serialization can encode and
 * decode, covering contact details, pay, branch and schedule assignment, and account and photo
 * flags.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Only employeeId and firstName lack defaults, so decoding fails if either is absent; any other
 * missing property takes its declared default.
 */
@Serializable
data class EmployeeItem(
    val employeeId: Long,
    val firstName: String,
    val phone: String? = null,
    val address: String? = null,
    val joinDate: String? = null,
    val dateOfBirth: String? = null,
    val salary: Double = 0.0,
    val salaryType: String = "FixedMonthly",
    val perClassRate: Double = 0.0,
    val isActive: Boolean = true,
    val liveTrackingEnabled: Boolean = false,
    val weeklyOff: Int = 5,
    val branchId: Int = 0,
    val branchName: String? = null,
    val scheduleId: Long = 0,
    val scheduleName: String? = null,
    val email: String? = null,
    val hasAccount: Boolean = false,
    val hasPhoto: Boolean = false,
    val photoVersion: Long? = null
)
