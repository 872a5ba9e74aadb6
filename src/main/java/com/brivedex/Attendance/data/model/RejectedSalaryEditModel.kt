/*
 * Serializable holder for one rejected salary: its id, month, status, notes, editable values and
 * recalculated preview.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Both notes default to null, so decoding accepts input that omits them.
 */
@Serializable
data class RejectedSalaryEditModel(
    val salaryId: Long,
    val monthKey: String,
    val monthName: String,
    val approvalStatus: String,
    val adminRejectNote: String? = null,
    val employeeNote: String? = null,
    val editable: SalaryRejectedEditable,
    val recalculated: SalaryPreview
)
