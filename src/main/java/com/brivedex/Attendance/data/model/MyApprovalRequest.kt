package com.brivedex.Attendance.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

// Each property also accepts its PascalCase key when decoding JSON.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MyApprovalRequest(
    @JsonNames("id", "Id")
    val id: Long,
    @JsonNames("dateF", "DateF")
    val dateF: String,
    @JsonNames("timeinF", "TimeinF")
    val timeinF: String,
    @JsonNames("entryTypeF", "EntryTypeF")
    val entryTypeF: String,
    @JsonNames("requestType", "RequestType")
    val requestType: String,
    @JsonNames("originType", "OriginType")
    val originType: String? = null,
    @JsonNames("approvalStatus", "ApprovalStatus")
    val approvalStatus: String,
    @JsonNames("noteAttendance", "NoteAttendance")
    val noteAttendance: String? = null,
    @JsonNames("approvedTimeinF", "ApprovedTimeinF")
    val approvedTimeinF: String? = null,
    @JsonNames("requestedTime", "RequestedTime")
    val requestedTime: String? = null,
    @JsonNames("requestedEntryType", "RequestedEntryType")
    val requestedEntryType: String? = null,
    @JsonNames("requestedOtMinutes", "RequestedOtMinutes")
    val requestedOtMinutes: Int? = null,
    @JsonNames("requestNote", "RequestNote")
    val requestNote: String? = null,
    @JsonNames("deleteReason", "DeleteReason")
    val deleteReason: String? = null,
    @JsonNames("outsideReason", "OutsideReason")
    val outsideReason: String? = null,
    @JsonNames("requestedAtUtc", "RequestedAtUtc")
    val requestedAtUtc: String? = null,
    @JsonNames("reviewedAtUtc", "ReviewedAtUtc")
    val reviewedAtUtc: String? = null,
    @JsonNames("reviewNote", "ReviewNote")
    val reviewNote: String? = null
)
