/*
 * Request payload for creating an employee's class entry on a given date.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Subject and note default to null, so decoding accepts input that omits them.
 */
@Serializable
data class AdminClassEntryCreateRequest(
    val employeeId: Long,
    val classDate: String,
    val classCount: Int,
    val subject: String? = null,
    val adminNote: String? = null
)
