/*
 * Serializable pair of a Long id and a name; both keys are required when decoding.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryPageFilterOption(
    val id: Long,
    val name: String
)
