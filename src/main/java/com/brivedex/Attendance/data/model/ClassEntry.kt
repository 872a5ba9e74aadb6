/*
 * Models one class-session record decoded with kotlinx.serialization. Every property has a
 * default, so a payload that lacks any field still decodes into a complete object. The three
 * status checks and the date-only view are computed from status and classDate on each access
 * rather than stored.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * One submitted class-session entry. Each field also accepts its
 * PascalCase name when decoding.
 */
@Serializable
data class ClassEntry(
    @JsonNames("id", "Id") val id: Long = 0,
    @JsonNames("employeeId", "EmployeeId") val employeeId: Long = 0,
    @JsonNames("employeeName", "EmployeeName") val employeeName: String? = null,
    @JsonNames("branchName", "BranchName") val branchName: String? = null,
    @JsonNames("classDate", "ClassDate") val classDate: String = "",
    @JsonNames("classCount", "ClassCount") val classCount: Int = 0,
    @JsonNames("ratePerClass", "RatePerClass") val ratePerClass: Double = 0.0,
    @JsonNames("amount", "Amount") val amount: Double = 0.0,
    @JsonNames("status", "Status") val status: String = "PENDING",
    @JsonNames("subject", "Subject") val subject: String? = null,
    @JsonNames("employeeNote", "EmployeeNote") val employeeNote: String? = null,
    @JsonNames("adminNote", "AdminNote") val adminNote: String? = null,
    @JsonNames("submittedAt", "SubmittedAt") val submittedAt: String? = null,
    @JsonNames("reviewedAt", "ReviewedAt") val reviewedAt: String? = null,
    @JsonNames("canEdit", "CanEdit") val canEdit: Boolean = false,
    /** Defaults to true when the field is absent. */
    @JsonNames("canApprove", "CanApprove") val canApprove: Boolean = true,
    @JsonNames("approvalBlockReason", "ApprovalBlockReason") val approvalBlockReason: String? = null,
    @JsonNames("version", "Version") val version: String = ""
) {
    /**
     * Status is compared ignoring case, so "pending" or "Pending" also count. When the payload
     * omits status, its default makes this true.
     */
    val isPending: Boolean get() = status.equals("PENDING", ignoreCase = true)
    /**
     * Like the other status checks, this reads status afresh on every access and caches nothing.
     */
    val isApproved: Boolean get() = status.equals("APPROVED", ignoreCase = true)
    /**
     * A status matching none of PENDING, APPROVED or REJECTED leaves all three checks false, so
     * callers cannot assume exactly one holds.
     */
    val isRejected: Boolean get() = status.equals("REJECTED", ignoreCase = true)

    /** The part of `classDate` before any `'T'`, i.e. the date without a time component. */
    val classDateOnly: String get() = classDate.substringBefore('T')
}
