/*
 * Holds one employee's roster record as decoded from JSON, with nested lists of schedule options
 * and days. Each key is accepted in camelCase or PascalCase through JsonNames. Every property has
 * a default, so a payload that omits a key still decodes instead of failing.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * When a key is missing, isEmployeeActive falls back to true, so such an employee reads as active.
 * Numbers fall back to zero, strings to empty and lists to empty. Only effectiveTo and
 * payrollImpactMessage are nullable, so a missing value for either comes through as null.
 */
@Serializable
data class AdminEmployeeRosterResponse(
    @JsonNames("employeeId", "EmployeeId")
    val employeeId: Long = 0L,
    @JsonNames("employeeName", "EmployeeName")
    val employeeName: String = "",
    @JsonNames("isEmployeeActive", "IsEmployeeActive")
    val isEmployeeActive: Boolean = true,
    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,
    @JsonNames("branchName", "BranchName")
    val branchName: String = "",
    @JsonNames("flexiblePayrollEnabled", "FlexiblePayrollEnabled")
    val flexiblePayrollEnabled: Boolean = false,
    @JsonNames("employmentType", "EmploymentType")
    val employmentType: String = "",
    @JsonNames("overtimeEligible", "OvertimeEligible")
    val overtimeEligible: Boolean = false,
    @JsonNames("overtimeMultiplier", "OvertimeMultiplier")
    val overtimeMultiplier: Double = 0.0,
    @JsonNames("effectiveFrom", "EffectiveFrom")
    val effectiveFrom: String = "",
    @JsonNames("effectiveTo", "EffectiveTo")
    val effectiveTo: String? = null,
    @JsonNames("hasMixedEffectivePeriods", "HasMixedEffectivePeriods")
    val hasMixedEffectivePeriods: Boolean = false,
    @JsonNames("version", "Version")
    val version: String = "",
    @JsonNames("weeklyWorkingMinutes", "WeeklyWorkingMinutes")
    val weeklyWorkingMinutes: Int = 0,
    @JsonNames("requiresPayrollConfirmation", "RequiresPayrollConfirmation")
    val requiresPayrollConfirmation: Boolean = false,
    @JsonNames("payrollImpactMessage", "PayrollImpactMessage")
    val payrollImpactMessage: String? = null,
    @JsonNames("schedules", "Schedules")
    val schedules: List<AdminRosterScheduleOption> = emptyList(),
    @JsonNames("days", "Days")
    val days: List<AdminRosterDay> = emptyList()
)
