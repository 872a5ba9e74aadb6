/*
 * Turns a branch alarm rule into an absolute trigger time in epoch milliseconds, measured from a
 * fixed clock time or from the shift's start or end on the work date.
 */
package com.brivedex.Attendance.reminder

import com.brivedex.Attendance.data.model.BranchAlarmItem
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Locale

object BranchAlarmTiming {

    /**
     * Returns null when the fixed time does not parse or the reference type or relation is not
     * recognised. For example, DUTY_END with in 22:00, out 06:00 on date D and AFTER 10 gives D+1
     * at 06:10.
     */
    fun triggerAtMillis(
        workDate: LocalDate,
        scheduledIn: LocalTime,
        scheduledOut: LocalTime,
        rule: BranchAlarmItem,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): Long? {
        val reference = when (rule.referenceType.uppercase(Locale.ROOT)) {
            "FIXED_TIME" -> runCatching { LocalTime.parse(rule.fixedTime) }.getOrNull()?.atDate(workDate)
                ?: return null
            "DUTY_START" -> LocalDateTime.of(workDate, scheduledIn)
            // A shift ending at or before its start ends on the next day
            "DUTY_END" -> LocalDateTime.of(
                if (scheduledOut <= scheduledIn) workDate.plusDays(1) else workDate,
                scheduledOut
            )
            else -> return null
        }
        // A negative offset is clamped to zero, so only the relation sets the direction:
        // DUTY_START 09:00 BEFORE -15 triggers at 09:00.
        val offset = rule.offsetMinutes.coerceAtLeast(0).toLong()
        val triggerAt = when (rule.relation.uppercase(Locale.ROOT)) {
            "BEFORE" -> reference.minusMinutes(offset)
            "AFTER" -> reference.plusMinutes(offset)
            "AT" -> reference
            else -> return null
        }
        return triggerAt.atZone(zoneId).toInstant().toEpochMilli()
    }
}
