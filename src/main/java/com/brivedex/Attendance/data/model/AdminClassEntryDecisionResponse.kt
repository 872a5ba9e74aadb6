/*
 * Decodes a JSON reply carrying a message, an updated count, an amount and the affected class
 * entries.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Each field accepts camelCase or PascalCase keys, and a missing key falls back to its empty or
 * zero default.
 */
@Serializable
data class AdminClassEntryDecisionResponse(
    @JsonNames("message", "Message") val message: String = "",
    @JsonNames("updatedCount", "UpdatedCount") val updatedCount: Int = 0,
    @JsonNames("approvedAmount", "ApprovedAmount") val approvedAmount: Double = 0.0,
    @JsonNames("entries", "Entries") val entries: List<ClassEntry> = emptyList()
)
