/*
 * Holds one branch alarm rule as a serializable data record, read from JSON keys in either
 * camelCase or PascalCase.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames only adds accepted key spellings when decoding. Missing keys take the defaults, so an
 * empty object gives an enabled DUTY_START, AFTER rule with zero offset.
 */
@Serializable
data class BranchAlarmItem(
    @JsonNames("id", "Id") val id: Long = 0,
    @JsonNames("branchId", "BranchId") val branchId: Int = 0,
    @JsonNames("branchName", "BranchName") val branchName: String = "",
    @JsonNames("name", "Name") val name: String = "",
    @JsonNames("referenceType", "ReferenceType") val referenceType: String = "DUTY_START",
    @JsonNames("relation", "Relation") val relation: String = "AFTER",
    @JsonNames("offsetMinutes", "OffsetMinutes") val offsetMinutes: Int = 0,
    @JsonNames("fixedTime", "FixedTime") val fixedTime: String? = null,
    @JsonNames("isEnabled", "IsEnabled") val isEnabled: Boolean = true,
    @JsonNames("version", "Version") val version: String = ""
)
