/*
 * Models a branch list reply with total and filtered counts and branch items; absent keys default
 * to zero or an empty list.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminBranchListResponse(
    @JsonNames("totalCount", "TotalCount")
    val totalCount: Int = 0,
    @JsonNames("filteredCount", "FilteredCount")
    val filteredCount: Int = 0,
    @JsonNames("items", "Items")
    val items: List<AdminBranchItem> = emptyList()
)
