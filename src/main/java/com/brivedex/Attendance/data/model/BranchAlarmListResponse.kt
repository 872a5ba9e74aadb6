/*
 * Carries one branch's alarm list as decoded from a JSON response.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each field accepts a camelCase or PascalCase key, and any absent key keeps the declared default.
 */
@Serializable
data class BranchAlarmListResponse(
    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,
    @JsonNames("branchName", "BranchName")
    val branchName: String = "",
    @JsonNames("items", "Items")
    val items: List<BranchAlarmItem> = emptyList(),
)
