/*
 * Holds one month's salary figures as a kotlinx-serializable record, keeping hour totals as
 * strings, money amounts as doubles and day counts as integers.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the PascalCase property names as written; every field except Note must be
 * present when decoding, while a missing Note falls back to null.
 */
@Serializable
data class SalarySubmitRequestDto(
    val Month: String,

    val BasicSalary: Double,
    val DailyWorkHour: String,
    val MonthlyWorkHour: String,

    // OT
    val OtHours: String,
    val OtAmount: Double,

    // Off time
    val OffTimeHours: String,
    val OffTimeAmount: Double,

    // Absent
    val AbsentDays: Int,
    val AbsentAmount: Double,

    // Net salary
    val NetSalary: Double,

    val ClmaDays: Int,
    val ClmaAmount: Double,

    // Commission / bonus / advance
    val Commission: Double,
    val BonusPercentage: Double,
    val BonusAmount: Double,
    val Advance: Double,

    val Note: String? = null
)
