/*
 * Holds one attendance entry awaiting approval, with its employee, request details and risk flags,
 * decoded from JSON by kotlinx.serialization. Each @JsonNames list lets several key spellings fill
 * the same property, while encoding always writes the Kotlin property name.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class PendingApprovalRequest(
    @JsonNames("id", "Id", "attendanceId", "AttendanceId")
    val id: Long,
    @JsonNames("dateF", "DateF", "date", "Date")
    val dateF: String,
    @JsonNames("timeinF", "TimeinF", "time", "Time")
    val timeinF: String,
    @JsonNames("entryTypeF", "EntryTypeF", "entryType", "EntryType")
    val entryTypeF: String,
    @JsonNames("network_IP", "Network_IP", "ip", "IP")
    val network_IP: String? = null,
    @JsonNames("latitude", "Latitude")
    val latitude: Double? = null,
    @JsonNames("longitude", "Longitude")
    val longitude: Double? = null,
    @JsonNames("isApproved", "IsApproved")
    val isApproved: Boolean = false,
    @JsonNames("noteAttendance", "NoteAttendance", "note", "Note")
    val noteAttendance: String? = null,

    @JsonNames("empIdF", "EmpIdF", "empId", "EmpId")
    val empIdF: Long,
    @JsonNames("empName", "EmpName", "employeeName", "EmployeeName")
    val empName: String,
    @JsonNames("empPhone", "EmpPhone", "phoneNumber", "PhoneNumber")
    val empPhone: String? = null,
    @JsonNames("branchName", "BranchName")
    val branchName: String,

    @JsonNames("requestType", "RequestType")
    val requestType: String? = null,
    @JsonNames("originType", "OriginType")
    val originType: String? = null,
    @JsonNames("approvedTimeinF", "ApprovedTimeinF")
    val approvedTimeinF: String? = null,
    @JsonNames("requestedTime", "RequestedTime")
    val requestedTime: String? = null,
    @JsonNames("requestedEntryType", "RequestedEntryType")
    val requestedEntryType: String? = null,
    @JsonNames("approvalStatus", "ApprovalStatus")
    val approvalStatus: String? = null,
    val requestedOtMinutes: Int? = null,
    val requestNote: String? = null,
    val deleteReason: String? = null,
    val outsideReason: String? = null,
    val requestedAtUtc: String? = null,
    val hasSelfie: Boolean = false,
    val selfieRequired: Boolean = false,
    val verificationStatus: String? = null,
    val gpsAccuracyMeters: Double? = null,
    val deviceInfo: String? = null,
    val isKioskPunch: Boolean = false,
    val hasProfilePhoto: Boolean = false,
    val profilePhotoVersion: Long? = null,
    val lastUpdated: String? = null,
    val riskScore: Int = 0,
    val riskLevel: String = "LOW",
    val riskReasons: List<String> = emptyList(),
    val needsManualReview: Boolean = false,
    val isPossibleDuplicate: Boolean = false,
    val isSuspiciousLocation: Boolean = false,
    val distanceFromUsualKm: Double? = null,
    val suggestedAction: String = "MANUAL_REVIEW",
    val canQuickApprove: Boolean = false,
    val canBulkApprove: Boolean = false,
    val canAutoDelete: Boolean = false
)
