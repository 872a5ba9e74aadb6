/*
 * Request body for submitting a class entry; only classDate and classCount are required, and the
 * other fields default to null.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClassEntrySubmitRequest(
    val id: Long? = null,
    val classDate: String,
    val classCount: Int,
    val subject: String? = null,
    val note: String? = null,
)
