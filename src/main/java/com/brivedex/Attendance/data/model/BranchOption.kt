/*
 * Pairs a branch id with its name as a serializable value.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BranchOption(
    val id: Int,
    val name: String
)
