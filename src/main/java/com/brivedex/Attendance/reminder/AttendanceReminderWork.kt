/*
 * Starts and stops the background refresh of attendance reminder alarms. scheduleRefresh runs
 * AttendanceReminderScheduleWorker once now and then every fifteen minutes. cancelAll stops both
 * jobs and clears alarms around the current date.
 */
package com.brivedex.Attendance.reminder

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.brivedex.Attendance.data.local.PreferenceManager
import java.time.LocalDate
import java.util.concurrent.TimeUnit

object AttendanceReminderWork {
    private const val REFRESH_NOW = "attendance-reminders-refresh-now"
    private const val REFRESH_PERIODIC = "attendance-reminders-refresh-daily"

    fun scheduleRefresh(context: Context) {
        val immediate = OneTimeWorkRequestBuilder<AttendanceReminderScheduleWorker>().build()

        // REPLACE cancels any pending or running immediate refresh, so the newest request wins.
        WorkManager.getInstance(context).enqueueUniqueWork(
            REFRESH_NOW,
            ExistingWorkPolicy.REPLACE,
            immediate
        )

        // Fifteen minutes is the shortest period WorkManager accepts. UPDATE changes existing
        // periodic work in place rather than adding a second copy.
        val periodic = PeriodicWorkRequestBuilder<AttendanceReminderScheduleWorker>(
            15,
            TimeUnit.MINUTES
        ).build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            REFRESH_PERIODIC,
            ExistingPeriodicWorkPolicy.UPDATE,
            periodic
        )
    }

    fun cancelAll(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(REFRESH_NOW)
        WorkManager.getInstance(context).cancelUniqueWork(REFRESH_PERIODIC)

        val prefs = PreferenceManager(context)
        // Without a numeric stored employee id no alarms are cleared, though both jobs are already
        // cancelled.
        val employeeId = prefs.employeeId?.toLongOrNull() ?: return
        val scheduler = AttendanceReminderScheduler(context)

        val today = LocalDate.now()
        // Yesterday is included along with the two days the worker schedules, which covers alarms
        // set before the date rolled over.
        listOf(today.minusDays(1), today, today.plusDays(1)).forEach { date ->
            scheduler.cancelDay(employeeId, date)
        }
    }
}
