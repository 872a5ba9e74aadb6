/*
 * Refreshes this device's reminder alarms from the server for today and tomorrow, run by
 * WorkManager. For each date it fetches the reminder context and clears the day when no duty is
 * due. Otherwise it passes the alarm rules to AttendanceReminderScheduler, then drops punch
 * reminders that no longer apply. Any failure makes WorkManager retry the whole run; repeating is
 * harmless because scheduleDay clears a day before scheduling it again.
 */
package com.brivedex.Attendance.reminder

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient
import java.time.LocalDate
import java.time.LocalTime

class AttendanceReminderScheduleWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val prefs = PreferenceManager(applicationContext)
        val token = prefs.authToken
        // With no stored token there is nothing to fetch, so the run ends as success rather than
        // retry and WorkManager does not keep retrying.
        if (token.isNullOrBlank()) return Result.success()

        RetrofitClient.init(prefs)
        val scheduler = AttendanceReminderScheduler(applicationContext)
        return try {
            val dates = listOf(LocalDate.now(), LocalDate.now().plusDays(1))
            for (date in dates) {
                val response = RetrofitClient.apiService.getAttendanceReminderContext(date.toString())
                if (!response.isSuccessful) {
                    throw IllegalStateException("Reminder context HTTP ${response.code()}")
                }
                val context = response.body() ?: throw IllegalStateException("Empty reminder context")

                if (!context.isDutyDay || context.isWeeklyOff || context.isHoliday || context.isOnLeave) {
                    scheduler.cancelDay(context.employeeId, date)
                    continue
                }

                val scheduledIn = LocalTime.parse(context.scheduledIn)
                val scheduledOut = LocalTime.parse(context.scheduledOut)
                scheduler.scheduleDay(
                    employeeId = context.employeeId,
                    workDate = date,
                    scheduledIn = scheduledIn,
                    scheduledOut = scheduledOut,
                    rules = context.alarmRules
                )

                // These calls run after scheduleDay because it cancels the whole day first; in the
                // other order the cancellation would be undone.
                if (context.hasPunchedIn) {
                    scheduler.cancelType(context.employeeId, date, AttendanceReminderType.PUNCH_IN)
                }
                if (!context.currentlyInside) {
                    scheduler.cancelType(context.employeeId, date, AttendanceReminderType.PUNCH_OUT)
                }
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
