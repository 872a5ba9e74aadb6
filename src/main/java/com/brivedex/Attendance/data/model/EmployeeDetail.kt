package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized with kotlinx.serialization. Only employeeId and firstName are required when decoding,
 * so input missing either fails. Any other absent field takes its default here, such as salaryType
 * "FixedMonthly" and isActive true.
 */
@Serializable
data class EmployeeDetail(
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
    /** True when live tracking is enabled for this employee. */
    val liveTrackingEnabled: Boolean = false,
    /** The employee's normal weekly off day. */
    val weeklyOff: Int = 5,
    val branchId: Int = 0,
    val branchName: String? = null,
    val scheduleId: Long = 0L,           // ID of the assigned schedule
    val scheduleName: String? = null,
    val timeIn: String? = null,
    val timeOut: String? = null,
    val email: String? = null,
    // True when this employee has a login account
    val hasAccount: Boolean = false,
    // True when this employee's account is locked
    val isLocked: Boolean = false,
    // Duty days per week
    val rosterDutyDaysPerWeek: Int? = null,
    val payrollSetupWarning: String? = null,
    val hasPhoto: Boolean = false,
    val photoVersion: Long? = null
)
