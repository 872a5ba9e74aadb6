/*
 * After a successful punch, cancels today's reminder for that punch direction, reschedules
 * reminder work and updates live tracking; null or unsuccessful results change nothing.
 */
package com.brivedex.Attendance

import androidx.compose.runtime.State
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler
import com.brivedex.Attendance.reminder.AttendanceReminderType
import com.brivedex.Attendance.reminder.AttendanceReminderWork
import com.brivedex.Attendance.service.LiveTrackingService
import com.brivedex.Attendance.ui.attendance.PunchResultState
import java.time.LocalDate
import java.util.Locale

internal suspend fun MainActivity.handlePunchResult(
    punchResult: State<PunchResultState?>,
) {
    val state = punchResult.value ?: return
    if (state.isSuccess) {
        // Skipped when the stored employee id is null or not numeric, e.g. "E12".
        preferenceManager.employeeId?.toLongOrNull()?.let { employeeIdLong ->
            val reminderType = if (state.punchType.equals("OUT", ignoreCase = true)) {
                // Any type other than OUT, whatever its case, cancels the punch-in reminder.
                AttendanceReminderType.PUNCH_OUT
            } else {
                AttendanceReminderType.PUNCH_IN
            }
            AttendanceReminderScheduler(this).cancelType(
                employeeIdLong,
                LocalDate.now(),
                reminderType,
            )
        }
        // Runs on every success, even when no reminder was cancelled.
        AttendanceReminderWork.scheduleRefresh(this)

        // Types other than IN and OUT leave live tracking as it is.
        when (state.punchType.uppercase(Locale.ROOT)) {
            "OUT" -> {
                preferenceManager.liveTrackingClockedIn = false
                LiveTrackingService.stop(this)
            }
            "IN" -> refreshLiveTrackingPolicy()
        }
    }
}
