/*
 * Holds one employee's payroll setup problem as decoded from JSON, with identity, pay settings and
 * a summary text.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each field accepts either a camelCase or PascalCase key when decoding, and any missing key falls
 * back to its default, such as 0 for employeeId or an empty summary.
 */
@Serializable
data class PayrollSetupIssue(
    @JsonNames("employeeId", "EmployeeId") val employeeId: Long = 0L,
    @JsonNames("employeeName", "EmployeeName") val employeeName: String? = null,
    @JsonNames("branchName", "BranchName") val branchName: String? = null,
    @JsonNames("salary", "Salary") val salary: Double = 0.0,
    @JsonNames("dutyDaysPerWeek", "DutyDaysPerWeek") val dutyDaysPerWeek: Int = 0,
    @JsonNames("flexiblePayrollEnabled", "FlexiblePayrollEnabled") val flexiblePayrollEnabled: Boolean = false,
    @JsonNames("employmentType", "EmploymentType") val employmentType: String? = null,
    @JsonNames("summary", "Summary") val summary: String = "",
    @JsonNames("deductionShortfallFactor", "DeductionShortfallFactor") val deductionShortfallFactor: Double = 0.0
)
