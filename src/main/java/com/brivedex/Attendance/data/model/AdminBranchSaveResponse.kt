/*
 * Models a branch save reply with a message and an optional branch; each key is read in camelCase
 * or PascalCase.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminBranchSaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("branch", "Branch")
    val branch: AdminBranchItem? = null
)
