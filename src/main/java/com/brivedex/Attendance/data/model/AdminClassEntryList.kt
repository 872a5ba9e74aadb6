/*
 * Models a decoded summary of class entries with pending totals, accepting camelCase or PascalCase
 * JSON keys.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Absent keys decode as zero or an empty list; encoding uses only the camelCase property names.
 */
@Serializable
data class AdminClassEntryList(
    @JsonNames("totalCount", "TotalCount") val totalCount: Int = 0,
    @JsonNames("pendingClaimCount", "PendingClaimCount") val pendingClaimCount: Int = 0,
    @JsonNames("pendingCount", "PendingCount") val pendingCount: Int = 0,
    @JsonNames("pendingAmount", "PendingAmount") val pendingAmount: Double = 0.0,
    @JsonNames("entries", "Entries") val entries: List<ClassEntry> = emptyList()
)
