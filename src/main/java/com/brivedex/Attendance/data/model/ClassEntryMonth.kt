package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

// Monthly summary of class entries with approved, pending and rejected totals
@Serializable
data class ClassEntryMonth(
    @JsonNames("month", "Month")                     val month: String          = "",
    @JsonNames("salaryType", "SalaryType")           val salaryType: String     = "FixedMonthly",
    @JsonNames("perClassRate", "PerClassRate")       val perClassRate: Double   = 0.0,
    @JsonNames("approvedClasses", "ApprovedClasses") val approvedClasses: Int   = 0,
    @JsonNames("approvedAmount", "ApprovedAmount")   val approvedAmount: Double = 0.0,
    @JsonNames("pendingClasses", "PendingClasses")   val pendingClasses: Int    = 0,
    @JsonNames("pendingAmount", "PendingAmount")     val pendingAmount: Double  = 0.0,
    @JsonNames("rejectedClasses", "RejectedClasses") val rejectedClasses: Int   = 0,
    @JsonNames("entries", "Entries")                 val entries: List<ClassEntry> = emptyList()
)
