/*
 * Serializable request body with a month string, a basic salary amount and an optional note.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryCreateRequestDto(
    val Month: String,
    val BasicSalary: Double,
    val Note: String? = null
)
