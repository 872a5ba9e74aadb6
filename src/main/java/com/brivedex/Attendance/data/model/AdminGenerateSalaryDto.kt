/*
 * Serializable salary-generation request for one employee and month, where any numeric field left
 * out defaults to zero and the note to null.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminGenerateSalaryDto(
    val EmployeeId: Long,
    val Month: String,
    val ClmaDays: Int = 0,
    val Commission: Double = 0.0,
    val BonusPercentage: Double = 0.0,
    val Advance: Double = 0.0,
    val AdminNote: String? = null
)
