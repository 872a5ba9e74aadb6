/*
 * Holds one holiday entry decoded from JSON; each field accepts a camelCase or PascalCase key and
 * takes its default when the key is absent.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A payload lacking canDelete decodes as deletable, because that default is true.
 */
@Serializable
data class AdminHolidayItem(
    @JsonNames("id", "Id")
    val id: Long = 0,

    @JsonNames("date", "Date")
    val date: String = "",

    @JsonNames("displayDate", "DisplayDate")
    val displayDate: String = "",

    @JsonNames("details", "Details")
    val details: String = "",

    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,

    @JsonNames("branchName", "BranchName")
    val branchName: String = "",

    @JsonNames("canDelete", "CanDelete")
    val canDelete: Boolean = true,

    @JsonNames("version", "Version")
    val version: String = ""
)
