package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * One page of the admin salary list with the filter choices that apply to it.
 */
@Serializable
data class SalaryPageResponse(
    @JsonNames("page", "Page")
    val page: Int = 1,
    @JsonNames("totalCount", "TotalCount")
    val totalCount: Int = 0,
    @JsonNames("hasMore", "HasMore")
    val hasMore: Boolean = false,
    @JsonNames("items", "Items")
    val items: List<SalarySlipModel> = emptyList(),
    @JsonNames("months", "Months")
    val months: List<SalaryMonthOption> = emptyList(),
    @JsonNames("branches", "Branches")
    val branches: List<SalaryPageFilterOption> = emptyList(),
    @JsonNames("employees", "Employees")
    val employees: List<SalaryPageFilterOption> = emptyList()
)
