/*
 * Holds a decoded schedule list reply: four counts plus the schedule items.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each field accepts camelCase or PascalCase keys; missing keys default to zero or an empty list.
 */
@Serializable
data class AdminScheduleListResponse(
    @JsonNames("totalCount", "TotalCount")
    val totalCount: Int = 0,
    @JsonNames("filteredCount", "FilteredCount")
    val filteredCount: Int = 0,
    @JsonNames("usedCount", "UsedCount")
    val usedCount: Int = 0,
    @JsonNames("unusedCount", "UnusedCount")
    val unusedCount: Int = 0,
    @JsonNames("items", "Items")
    val items: List<AdminScheduleItem> = emptyList(),
)
