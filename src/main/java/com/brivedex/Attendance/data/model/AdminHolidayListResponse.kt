/*
 * Carries the admin holiday list reply: each field accepts a camelCase or PascalCase JSON key, and
 * absent keys decode as zero counts or an empty list.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminHolidayListResponse(
    @JsonNames("totalCount", "TotalCount")
    val totalCount: Int = 0,
    @JsonNames("filteredCount", "FilteredCount")
    val filteredCount: Int = 0,
    @JsonNames("items", "Items")
    val items: List<AdminHolidayItem> = emptyList()
)
