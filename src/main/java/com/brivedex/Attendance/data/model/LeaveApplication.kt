/*
 * Holds one leave request, and gives every field a default so an instance can be built empty.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaveApplication(
    val id: Long = 0,
    val employeeId: String = "",
    val leaveType: String = "",
    val fromDate: String = "",
    val toDate: String = "",
    val days: Int = 1,
    val reason: String = "",
    val status: String = "PENDING",
    val appliedAt: String = "",
    val adminNote: String = ""
)
