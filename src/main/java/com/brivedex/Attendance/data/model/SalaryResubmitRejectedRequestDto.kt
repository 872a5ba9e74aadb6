/*
 * Serializable request that resubmits a salary's editable values by SalaryId, with an optional
 * Note.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryResubmitRejectedRequestDto(
    val SalaryId: Long,
    val ClmaDays: Int,
    val Commission: Double,
    val BonusPercentage: Double,
    val Advance: Double,
    val Note: String? = null
)
