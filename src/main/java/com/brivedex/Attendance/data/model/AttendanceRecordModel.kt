/*
 * Models one attendance punch decoded from JSON with kotlinx.serialization, where each field
 * accepts several key spellings through JsonNames, so camelCase, PascalCase and short keys like
 * "time" or "ip" all fill the same property. Missing keys fall back to the declared defaults of
 * zero, false or null, so decoding does not need every field. Computed properties read the raw
 * fields: one checks whether a status is present, one flags a late entry, and two turn stored time
 * strings into 12-hour display text through a shared formatter helper.
 */
package com.brivedex.Attendance.data.model

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames is experimental kotlinx.serialization API, so the opt-in is required for these
 * alternative names to compile.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AttendanceRecordModel(
    @JsonNames("id", "Id", "attendanceId", "AttendanceId")
    val id: Long? = 0L,

    @JsonNames("dateF", "DateF")
    val dateF: String? = null,

    @JsonNames("empIdF", "EmpIdF")
    val empIdF: Long? = 0L,

    @JsonNames("companyIdF", "CompanyIdF")
    val companyIdF: Int? = 0,

    @JsonNames("timeinF", "TimeinF", "time")
    val timeinF: String? = null,

    @JsonNames("approvedTimeF", "ApprovedTimeF")
    val approvedTimeF: String? = null,

    @JsonNames("entryTypeF", "EntryTypeF", "type")
    val entryTypeF: String? = null,

    @JsonNames("network_IP", "Network_IP", "ip")
    val networkIP: String? = null,

    @JsonNames("latitude", "Latitude")
    val latitude: Double? = null,

    @JsonNames("longitude", "Longitude")
    val longitude: Double? = null,

    @JsonNames("locationAddress", "LocationAddress", "address")
    val locationAddress: String? = null,

    @JsonNames("statusAttendance", "StatusAttendance", "status")
    val statusAttendance: String? = null,

    @JsonNames("noteAttendance", "NoteAttendance", "note")
    val noteAttendance: String? = null,

    @JsonNames("isApproved", "IsApproved")
    val isApproved: Boolean? = false,

    @JsonNames("approvalRequestType", "ApprovalRequestType")
    val approvalRequestType: String? = null,

    @JsonNames("approvalRequestStatus", "ApprovalRequestStatus")
    val approvalRequestStatus: String? = null,

    @JsonNames("approvalRequestedAtUtc", "ApprovalRequestedAtUtc")
    val approvalRequestedAtUtc: String? = null,

    @JsonNames("approvalReviewNote", "ApprovalReviewNote")
    val approvalReviewNote: String? = null,

    @JsonNames("weeklyOffF", "WeeklyOffF")
    val weeklyOffF: Int? = 0,

    @JsonNames("scheduleIdF", "ScheduleIdF")
    val scheduleIdF: Long? = null,

    @JsonNames("scheduledIn", "ScheduledIn")
    val scheduledIn: String? = null,

    @JsonNames("scheduledOut", "ScheduledOut")
    val scheduledOut: String? = null,

    @JsonNames("workingHourF", "WorkingHourF")
    val workingHourF: String? = null,

    @JsonNames("dutyHour", "DutyHour")
    val dutyHour: String? = null,

    @JsonNames("isOutsideOfficePunch", "IsOutsideOfficePunch")
    val isOutsideOfficePunch: Boolean = false,

    @JsonNames("selfiePath", "SelfiePath")
    val selfiePath: String? = null,

    @JsonNames("selfieRequired", "SelfieRequired")
    val selfieRequired: Boolean = false,

    @JsonNames("outsideOfficeReason", "OutsideOfficeReason")
    val outsideOfficeReason: String? = null,

    @JsonNames("verificationStatus", "VerificationStatus")
    val verificationStatus: String? = null,

    @JsonNames("gpsAccuracyMeters", "GpsAccuracyMeters")
    val gpsAccuracyMeters: Double? = null,

    @JsonNames("deviceInfo", "DeviceInfo")
    val deviceInfo: String? = null,

    @JsonNames("selfieChallengeType", "SelfieChallengeType")
    val selfieChallengeType: String? = null,

    @JsonNames("selfieChallengePassed", "SelfieChallengePassed")
    val selfieChallengePassed: Boolean? = null,

    @JsonNames("selfieChallengePassedAtUtc", "SelfieChallengePassedAtUtc")
    val selfieChallengePassedAtUtc: String? = null,

    @JsonNames("selfieFaceConfidence", "SelfieFaceConfidence")
    val selfieFaceConfidence: Double? = null
) {
    // A status made only of spaces still counts as present, because only null and empty are
    // rejected.
    val hasStatusAttendance: Boolean
        get() = !statusAttendance.isNullOrEmpty()

    // A null status makes the safe call yield null, and the comparison then returns false; " late
    // entry " matches after trimming and ignoring case.
    val isLateEntry: Boolean
        get() = statusAttendance?.trim().equals(LATE_ENTRY_STATUS, ignoreCase = true)

    // Returns an empty string when timeinF is null or empty, so the display text is never null.
    val timeinDisplay: String
        get() = tryFormatTime(timeinF)

    val approvedTimeDisplay: String
        get() = tryFormatTime(approvedTimeF)

    // Cuts everything after the first dot, tries "HH:mm:ss", then falls back to "HH:mm", and
    // returns the cut text if both fail; the AM/PM marker follows the device locale.
    private fun tryFormatTime(timeStr: String?): String {
        if (timeStr.isNullOrEmpty()) return ""
        // Try common time formats,
        // e.g. "08:30:45.000" or "08:30:45" or "08:30"
        val s = timeStr.split(".")[0] // strip ms
        return try {
            // Formatters are built inside each call, so no SimpleDateFormat instance is shared
            // between callers.
            val inputFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val date = inputFormat.parse(s)
            val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            date?.let { outputFormat.format(it) } ?: s
        } catch (e: Exception) {
            // Reached for inputs without seconds: "14:05" throws under "HH:mm:ss", then parses
            // here and becomes "02:05 PM".
            try {
                val inputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                val date = inputFormat.parse(s)
                val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                date?.let { outputFormat.format(it) } ?: s
            } catch (e2: Exception) {
                // Unparseable text comes back without its fraction part, so "abc.def" is shown as
                // "abc".
                s
            }
        }
    }

    private companion object {
        /**
         * isLateEntry compares the trimmed status against this text with case ignored.
         */
        const val LATE_ENTRY_STATUS = "LATE ENTRY"
    }
}
