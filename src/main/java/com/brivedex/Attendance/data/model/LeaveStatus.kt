/*
 * Defines exactly three request states: PENDING, APPROVED and REJECTED.
 */
package com.brivedex.Attendance.data.model

enum class LeaveStatus { PENDING, APPROVED, REJECTED }
