package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * A month the salary list can be filtered by: key as the filter sends it, label as shown.
 */
@Serializable
data class SalaryMonthOption(
    @JsonNames("key", "Key")
    val key: String,
    @JsonNames("label", "Label")
    val label: String
)
