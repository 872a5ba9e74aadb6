/*
 * Models one day of attendance decoded from JSON, where each key may come in Pascal or camel case,
 * and turns its raw duration and date strings into display text. Every duration getter goes
 * through formatTime, which always yields an "HH:mm" string and never throws. hasLateEntry reads
 * the day's records, and normalizeAttendanceHistoryLateSummary counts it across a list of days.
 * The result is written onto the first day only.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Missing keys fall back to the defaults below, so decoding never requires any field to be
 * present.
 */
@Serializable
data class AttendanceGroupModel(
    @JsonNames("Date", "date")                 val date:      String? = null,
    @JsonNames("Records", "records")           val records:   List<AttendanceRecordModel>? = null,
    @JsonNames("IsAbsent", "isAbsent")         val isAbsent:     Boolean                  = false,
    @JsonNames("IsWeeklyOff", "isWeeklyOff")   val isWeeklyOff:  Boolean                  = false,
    @JsonNames("AllApproved", "allApproved")   val allApproved:  Boolean                  = false,
    @JsonNames("TotalWorked", "totalWorked")   val totalWorked:  String?                  = null,
    @JsonNames("OverTime", "overTime")         val overTime:     String?                  = null,
    @JsonNames("OffTime", "offTime")           val offTime:      String?                  = null,
    @JsonNames("DutyHour", "dutyHour")         val dutyHour:     String?                  = null,

    @JsonNames("TotalWorkedDurationAll", "totalWorkedDurationAll") val totalWorkedDurationAll: String? = null,

    @JsonNames("TotalOTAll", "totalOTAll")                 val totalOTAll:           String?       = null,
    @JsonNames("TotalOffTimeAll", "totalOffTimeAll")       val totalOffTimeAll:      String?       = null,
    @JsonNames("TotalAbsentDays", "totalAbsentDays")       val totalAbsentDays:      Int           = 0,

    @JsonNames("TotalOTAllapi", "totalOTAllapi")                          val totalOTAllapi:             String?   = null,
    @JsonNames("TotalOffTimeAllapi", "totalOffTimeAllapi")                val totalOffTimeAllapi:        String?   = null,
    @JsonNames("TotalAbsentDaysapi", "totalAbsentDaysapi")                val totalAbsentDaysapi:        Int       = 0,
    @JsonNames("TotalLateEntry", "totalLateEntry")                        val totalLateEntry:            Int       = 0,
    @JsonNames("TotalWorkedDurationAllapi", "totalWorkedDurationAllapi")  val totalWorkedDurationAllapi: String?   = null
) {
    // The summary is hidden only for absent or weekly-off days without records.
    val showSummary: Boolean
        get() = when {
            // Absent with no records
            isAbsent && records.isNullOrEmpty() -> false
            // Weekly off with no records
            isWeeklyOff && records.isNullOrEmpty() -> false
            // Any day with records, or a normal working day
            else -> true
        }

    /** Time formatting helper (handles "HH:mm:ss" or "d.HH:mm:ss") */
    private fun formatTime(time: String?): String {
        if (time.isNullOrEmpty()) return "00:00"
        return try {
            var t = time.trim()

            // Remove trailing fraction
            val lastDot = t.lastIndexOf('.')
            val lastColon = t.lastIndexOf(':')
            // Only a dot after the last colon is a fraction, so "1.02:30:15.500" loses ".500" here
            // but keeps its leading "1." as a days prefix.
            if (lastDot > lastColon) {
                t = t.substring(0, lastDot)
            }

            // Optional days prefix separated by dot
            var days = 0L
            val dotIndex = t.indexOf('.')
            val main = if (dotIndex >= 0) {
                // A days prefix that is not a number counts as zero days instead of failing.
                days = t.substring(0, dotIndex).toLongOrNull() ?: 0L
                t.substring(dotIndex + 1)
            } else {
                t
            }

            val segs = main.split(":")
            // Seconds are dropped without rounding, and missing or non-numeric hours or minutes
            // become 0.
            val hours = segs.getOrNull(0)?.toLongOrNull() ?: 0L
            val minutes = segs.getOrNull(1)?.toLongOrNull() ?: 0L

            // Fold days into hours
            val totalHours = hours + days * 24

            // Worked trace: "1.02:30:15.500" strips to "1.02:30:15", giving days 1, hours 2 and
            // minutes 30, so totalHours is 26 and the result is "26:30". Hours may exceed 24.
            String.format("%02d:%02d", totalHours, minutes)
        } catch (_: Exception) {
            "00:00"
        }
    }


    // These three getters format the "api" total fields, not the non-api totals such as
    // totalOTAll.
    fun getTotalWorkedDurationAllDisplay(): String = formatTime(totalWorkedDurationAllapi)
    fun getTotalOTAllDisplay()              : String = formatTime(totalOTAllapi)
    fun getTotalOffTimeAllDisplay()         : String = formatTime(totalOffTimeAllapi)

    // These getters format the per-day fields, and a null or empty value shows as "00:00".
    val totalWorkedStr  : String get() = formatTime(totalWorked)
    val overtimeStr     : String get() = formatTime(overTime)
    val dutyHourStr     : String get() = formatTime(dutyHour)
    val offTimeStr      : String get() = formatTime(offTime)

    // Late entry is taken from the first IN record in the list.
    val hasLateEntry: Boolean get() {
        // Only the first record whose entryTypeF trims to "IN", in any case, is checked, and later
        // IN records are ignored. Null records, or no IN record, give false.
        val firstInRecord = records?.firstOrNull { rec ->
            rec.entryTypeF?.trim()?.equals("IN", ignoreCase = true) == true
        }
        return firstInRecord?.isLateEntry ?: false
    }

    val dateDisplay : String get() {
        val raw = date
        if (raw.isNullOrEmpty()) return "Unknown Date"
        return try {
            // SimpleDateFormat.parse reads from the start of the string and ignores trailing text,
            // so a timestamp with fractional seconds or a zone suffix still matches this pattern.
            val parsed = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault()).parse(raw)
            // Weekday and month names follow the device's default locale.
            java.text.SimpleDateFormat("EEEE, MMM dd, yyyy", java.util.Locale.getDefault()).format(parsed ?: return raw)
        } catch (e: Exception) {
            try {
                // This fallback handles a value holding only a date. If this parse also fails, the
                // raw string is shown unchanged.
                val parsed = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).parse(raw)
                java.text.SimpleDateFormat("EEEE, MMM dd, yyyy", java.util.Locale.getDefault()).format(parsed ?: return raw)
            } catch (e2: Exception) { raw }
        }
    }
}

// Stores the number of groups with a late entry on the first group of the list.
fun normalizeAttendanceHistoryLateSummary(
    groups: List<AttendanceGroupModel>
): List<AttendanceGroupModel> {
    // An empty list is returned as the same instance.
    if (groups.isEmpty()) return groups

    // Each group counts at most once, however many records it has.
    val totalLateCount: Int = groups.count { it.hasLateEntry }

    return groups.mapIndexed { index: Int, group: AttendanceGroupModel ->
        if (index == 0) {
            // Only the first group receives the total, through copy, so the original list's
            // objects are not changed.
            group.copy(
                totalLateEntry = totalLateCount
            )
        } else {
            // Other groups keep whatever totalLateEntry they were decoded with.
            group
        }
    }
}
