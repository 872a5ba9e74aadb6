/*
 * Serializable request body pairing a salary id with an optional payment note, null unless given.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryEmpMarkPaidDto(
    val SalaryId: Long,
    val PaymentNote : String? = null
)
