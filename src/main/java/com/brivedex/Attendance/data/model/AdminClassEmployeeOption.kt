/*
 * Holds one employee record decoded from JSON, with salary settings, active status and whether an
 * approved class may be added, plus an optional block reason.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * When decoding, each field accepts a camelCase or PascalCase key, and absent keys take the
 * defaults, so an empty object yields an active employee paid "FixedMonthly" who cannot add
 * approved classes.
 */
@Serializable
data class AdminClassEmployeeOption(
    @JsonNames("employeeId", "EmployeeId")
    val employeeId: Long = 0,

    @JsonNames("employeeName", "EmployeeName")
    val employeeName: String = "",

    @JsonNames("branchName", "BranchName")
    val branchName: String? = null,

    @JsonNames("salaryType", "SalaryType")
    val salaryType: String = "FixedMonthly",

    @JsonNames("perClassRate", "PerClassRate")
    val perClassRate: Double = 0.0,

    @JsonNames("isActive", "IsActive")
    val isActive: Boolean = true,

    @JsonNames("canAddApprovedClass", "CanAddApprovedClass")
    val canAddApprovedClass: Boolean = false,

    @JsonNames("blockReason", "BlockReason")
    val blockReason: String? = null,
)
