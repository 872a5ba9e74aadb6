/*
 * Serializable payload naming salary ids to mark paid, plus payment time and optional note.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminMarkSalaryPaidDto(
    val SalaryIds: List<Long>,
    val PaidAt: String,
    val PaymentNote: String? = null
)
