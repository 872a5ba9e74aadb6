package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Editable fields of a rejected salary record.
 */
@Serializable
data class SalaryRejectedEditable(
    val clmaDays: Int = 0,
    val commission: Double = 0.0,
    val bonusPercentage: Double = 0.0,
    val advance: Double = 0.0
)
