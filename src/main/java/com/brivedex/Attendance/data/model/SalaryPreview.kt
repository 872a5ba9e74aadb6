/*
 * Holds one salary preview decoded with kotlinx.serialization: base pay, per-hour and per-day
 * rates, overtime, off-time and absence figures, and net salary. Each property is written under
 * its camelCase name but read from either the camelCase or PascalCase key, so both key styles
 * decode into the same object.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The first twelve properties have no default, so decoding fails if any is missing; the last five
 * fall back to their defaults when absent. Hour fields are strings, kept exactly as received. The
 * PascalCase alternatives only apply while the Json instance keeps useAlternativeNames enabled,
 * its default.
 */
@Serializable
data class SalaryPreview(
    @SerialName("basicSalary") @JsonNames("basicSalary", "BasicSalary") val basicSalary: Double,
    @SerialName("dailyWorkHour") @JsonNames("dailyWorkHour", "DailyWorkHour") val dailyWorkHour: String,
    @SerialName("monthlyWorkHour") @JsonNames("monthlyWorkHour", "MonthlyWorkHour") val monthlyWorkHour: String,
    @SerialName("perHourSalary") @JsonNames("perHourSalary", "PerHourSalary") val perHourSalary: Double,
    @SerialName("perDaySalary") @JsonNames("perDaySalary", "PerDaySalary") val perDaySalary: Double,
    @SerialName("otHours") @JsonNames("otHours", "OtHours") val otHours: String,
    @SerialName("otAmount") @JsonNames("otAmount", "OtAmount") val otAmount: Double,
    @SerialName("offTimeHours") @JsonNames("offTimeHours", "OffTimeHours") val offTimeHours: String,
    @SerialName("offTimeAmount") @JsonNames("offTimeAmount", "OffTimeAmount") val offTimeAmount: Double,
    @SerialName("absentDays") @JsonNames("absentDays", "AbsentDays") val absentDays: Int,
    @SerialName("absentAmount") @JsonNames("absentAmount", "AbsentAmount") val absentAmount: Double,
    @SerialName("netSalary") @JsonNames("netSalary", "NetSalary") val netSalary: Double
    ,
    @SerialName("calculationVersion") @JsonNames("calculationVersion", "CalculationVersion") val calculationVersion: String = "LegacyV1",
    @SerialName("employmentType") @JsonNames("employmentType", "EmploymentType") val employmentType: String = "FullTime",
    @SerialName("expectedMinutes") @JsonNames("expectedMinutes", "ExpectedMinutes") val expectedMinutes: Int = 0,
    @SerialName("approvedWorkedMinutes") @JsonNames("approvedWorkedMinutes", "ApprovedWorkedMinutes") val approvedWorkedMinutes: Int = 0,
    @SerialName("pendingApprovalMinutes") @JsonNames("pendingApprovalMinutes", "PendingApprovalMinutes") val pendingApprovalMinutes: Int = 0
)
