/*
 * Serializable branch entry grouping employee attendance under a branch id and name.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdminBranchAttendance(
    val branchId: Int,
    val branchName: String,
    val employees: List<AdminEmployeeAttendance>
)
