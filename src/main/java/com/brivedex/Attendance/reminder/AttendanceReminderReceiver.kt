/*
 * Turns each branch alarm broadcast into a one-off WorkManager job for AttendanceReminderWorker.
 * It copies the alarm's employee id, work date, type and number extras into the job's input data
 * under the same keys.
 */
package com.brivedex.Attendance.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler.Companion.ACTION_BRANCH_ALARM
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler.Companion.EXTRA_EMPLOYEE_ID
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler.Companion.EXTRA_NUMBER
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler.Companion.EXTRA_TYPE
import com.brivedex.Attendance.reminder.AttendanceReminderScheduler.Companion.EXTRA_WORK_DATE

/**
 * Receives the alarms AttendanceReminderScheduler sets and hands each to AttendanceReminderWorker,
 * which asks the server before notifying.
 */
class AttendanceReminderReceiver : BroadcastReceiver() {
    /**
     * A broadcast receiver runs on the main thread with a short time limit, so this only enqueues
     * work and does nothing slow itself.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so only alarms sent with ACTION_BRANCH_ALARM reach the
        // worker.
        if (intent.action != ACTION_BRANCH_ALARM) return
        // Missing extras fall back to employee id 0 and number 1, and missing strings go in as
        // null values.
        val input = workDataOf(
            EXTRA_EMPLOYEE_ID to intent.getLongExtra(EXTRA_EMPLOYEE_ID, 0L),
            EXTRA_WORK_DATE to intent.getStringExtra(EXTRA_WORK_DATE),
            EXTRA_TYPE to intent.getStringExtra(EXTRA_TYPE),
            EXTRA_NUMBER to intent.getIntExtra(EXTRA_NUMBER, 1),
        )
        // Each broadcast enqueues a new request with no unique name, so two deliveries of one
        // alarm give two jobs.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<AttendanceReminderWorker>().setInputData(input).build()
        )
    }
}
