/*
 * Holds one employee's salary slip for a month as decoded from JSON: pay components such as basic
 * salary, overtime, commission and bonus, deductions for off time, absence and advance, then
 * totals, approval notes, timestamps and a list of history entries. Each property accepts its
 * camelCase key or a PascalCase alias, so payloads in either naming style fill the same fields.
 * Hours and timestamps stay as raw strings, and nothing here parses or checks them.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Properties without a default (id, monthName, salaryDate, every Double amount and the clMaDay and
 * absentDay counts) must appear in the input, or decoding throws. The rest fall back to their
 * defaults. JsonNames aliases apply only when decoding, and only while the Json configuration
 * keeps alternative names enabled. Encoding always writes the property name, so clmaAmount goes
 * out as "clmaAmount", not "cLMAAmount".
 */
@Serializable
data class SalarySlipModel(
    @JsonNames("id", "Id")
    val id: Long,
    @JsonNames("monthKey", "MonthKey")
    val monthKey: String = "",
    @JsonNames("monthName", "MonthName")
    val monthName: String,
    @JsonNames("salaryDate", "SalaryDate")
    val salaryDate: String,
    @JsonNames("employeeId", "EmployeeId", "empId", "EmpId")
    val employeeId: Long = 0L,
    @JsonNames("employeeName", "EmployeeName", "empName", "EmpName")
    val employeeName: String = "",
    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,
    @JsonNames("branchName", "BranchName")
    val branchName: String = "",
    @JsonNames("basicSalary", "BasicSalary")
    val basicSalary: Double,
    @JsonNames("otAmount", "OTAmount")
    val otAmount: Double,
    @JsonNames("otHours", "OTHours")
    val otHours: String? = null,
    @JsonNames("commission", "Commission")
    val commission: Double,
    @JsonNames("bonusAmount", "BonusAmount")
    val bonusAmount: Double,
    @JsonNames("bonusPercentage", "BonusPercentage")
    val bonusPercentage: Double,
    @JsonNames("cLMAAmount", "CLMAAmount")
    val clmaAmount: Double,
    @JsonNames("clMaDay", "ClMaDay")
    val clMaDay: Int,
    @JsonNames("offTimeAmount", "OffTimeAmount")
    val offTimeAmount: Double,
    @JsonNames("offTimeHours", "OffTimeHours")
    val offTimeHours: String? = null,
    @JsonNames("absentDayAmount", "AbsentDayAmount")
    val absentDayAmount: Double,
    @JsonNames("absentDay", "AbsentDay")
    val absentDay: Int,
    @JsonNames("advance", "Advance")
    val advance: Double,
    @JsonNames("totalSalary", "TotalSalary")
    val totalSalary: Double,
    @JsonNames("round", "Round")
    val round: Double,
    @JsonNames("grandSalary", "GrandSalary")
    val grandSalary: Double,
    @JsonNames("salaryApprovalStatus", "SalaryApprovalStatus")
    val salaryApprovalStatus: String? = null,
    @JsonNames("adminNote", "AdminNote")
    val adminNote: String? = null,
    @JsonNames("employeeNote", "EmployeeNote")
    val employeeNote: String? = null,
    @JsonNames("paymentNote", "PaymentNote")
    val paymentNote: String? = null,
    @JsonNames("paidAt", "PaidAt")
    val paidAt: String? = null,
    @JsonNames("markedPaidAt", "MarkedPaidAt")
    val markedPaidAt: String? = null,
    @JsonNames("sentForApprovalAt", "SentForApprovalAt")
    val sentForApprovalAt: String? = null,
    @JsonNames("employeeRequestedAt", "EmployeeRequestedAt")
    val employeeRequestedAt: String? = null,
    @JsonNames("adminApprovedAt", "AdminApprovedAt")
    val adminApprovedAt: String? = null,
    @JsonNames("adminFinalApprovedAt", "AdminFinalApprovedAt")
    val adminFinalApprovedAt: String? = null,
    @JsonNames("history", "History")
    val history: List<SalaryHistoryItem> = emptyList()
)
