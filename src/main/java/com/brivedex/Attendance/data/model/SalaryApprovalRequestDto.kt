/*
 * Serializable request body carrying a salary id and an optional employee note.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryApprovalRequestDto(
    val SalaryId : Long,
    val EmployeeNote : String?
)
