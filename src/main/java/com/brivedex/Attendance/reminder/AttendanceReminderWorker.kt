/*
 * Decides, as a WorkManager job, whether one attendance reminder is still due and posts it as a
 * local notification. doWork reads the job input (employee ID, work date, reminder type and
 * number) and fetches that day's reminder context through RetrofitClient. It then checks whether
 * the employee still has to punch in or out. showNotification picks English or Bengali text from
 * the app language, ensures the channel exists through createChannel, and posts the notification.
 * A missing login ends the job quietly, malformed input fails it for good, and HTTP or network
 * errors ask WorkManager to retry.
 */
package com.brivedex.Attendance.reminder

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brivedex.Attendance.R
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient

class AttendanceReminderWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val prefs = PreferenceManager(applicationContext)
        // With no auth token there is no one to remind, so the job reports success rather than
        // failure or retry, and WorkManager does not run it again.
        if (prefs.authToken.isNullOrBlank()) return Result.success()

        // A missing ID reads as 0, which will not equal a real employee ID, so the check below
        // then ends the job without a notification.
        val expectedEmployeeId = inputData.getLong(AttendanceReminderScheduler.EXTRA_EMPLOYEE_ID, 0L)
        val workDate = inputData.getString(AttendanceReminderScheduler.EXTRA_WORK_DATE) ?: return Result.failure()
        // An absent type becomes an empty string, which valueOf rejects by throwing; runCatching
        // turns that, or any unknown name, into a permanent failure.
        val type = runCatching {
            AttendanceReminderType.valueOf(inputData.getString(AttendanceReminderScheduler.EXTRA_TYPE).orEmpty())
        }.getOrNull() ?: return Result.failure()
        // Any number other than 1 selects the follow-up wording in showNotification.
        val reminderNumber = inputData.getInt(AttendanceReminderScheduler.EXTRA_NUMBER, 1)

        // The client must be set up with the stored preferences before apiService is used below.
        RetrofitClient.init(prefs)
        return try {
            // A non-2xx response or an empty body returns retry straight out of doWork, so the try
            // result is skipped.
            val context = RetrofitClient.apiService.getAttendanceReminderContext(workDate)
                .takeIf { it.isSuccessful }
                ?.body()
                ?: return Result.retry()

            // The context must belong to the employee the reminder was scheduled for, and the day
            // must be a normal working day; otherwise the job ends as done.
            if (context.employeeId != expectedEmployeeId || !context.isDutyDay || context.isWeeklyOff || context.isHoliday || context.isOnLeave) {
                return Result.success()
            }
            // A punch-out reminder fires only while the employee is still marked inside, so a
            // finished shift stays silent.
            val shouldNotify = when (type) {
                AttendanceReminderType.PUNCH_IN -> !context.hasPunchedIn
                AttendanceReminderType.PUNCH_OUT -> context.currentlyInside
                AttendanceReminderType.GENERAL -> true
            }
            if (shouldNotify) {
                showNotification(prefs.appLanguage, context.scheduledIn, context.scheduledOut, type, reminderNumber, workDate)
            }
            Result.success()
        } catch (_: Exception) {
            Result.retry()
        }
    }

    private fun showNotification(
        language: String?,
        scheduledIn: String,
        scheduledOut: String,
        type: AttendanceReminderType,
        reminderNumber: Int,
        workDate: String
    ) {
        // On Android 13 and later, posting without the runtime permission is skipped silently, and
        // the job still reports success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        val bn = language.equals("bn", ignoreCase = true)
        // GENERAL reminders, like punch-out reminders with a number other than 1, fall through to
        // the else branch in both the title and the message.
        val title = when {
            type == AttendanceReminderType.PUNCH_IN && reminderNumber == 1 ->
                if (bn) "অ্যাটেনডেন্স রিমাইন্ডার" else "Attendance reminder"
            type == AttendanceReminderType.PUNCH_IN ->
                if (bn) "দ্বিতীয় অ্যাটেনডেন্স রিমাইন্ডার" else "Second attendance reminder"
            type == AttendanceReminderType.PUNCH_OUT && reminderNumber == 1 ->
                if (bn) "পাঞ্চ-আউট রিমাইন্ডার" else "Punch-out reminder"
            else -> if (bn) "শেষ পাঞ্চ-আউট রিমাইন্ডার" else "Final punch-out reminder"
        }
        val message = when {
            type == AttendanceReminderType.PUNCH_IN && reminderNumber == 1 -> {
                if (bn) {
                    "আপনার ডিউটি $scheduledIn-এ শুরু হয়েছে, কিন্তু Check-in পাওয়া যায়নি। অনুগ্রহ করে attendance দিন।"
                } else {
                    "Your duty started at $scheduledIn, but your check-in has not been recorded. Please submit attendance."
                }
            }
            type == AttendanceReminderType.PUNCH_IN -> {
                if (bn) {
                    "আপনার Check-in এখনও বাকি আছে। অনুগ্রহ করে দ্রুত attendance সম্পন্ন করুন।"
                } else {
                    "Your check-in is still pending. Please record your attendance as soon as possible."
                }
            }
            type == AttendanceReminderType.PUNCH_OUT && reminderNumber == 1 -> {
                if (bn) {
                    "আপনার ডিউটি $scheduledOut-এ শেষ হয়েছে, কিন্তু Check-out পাওয়া যায়নি।"
                } else {
                    "Your duty ended at $scheduledOut, but your check-out has not been recorded."
                }
            }
            else -> {
                if (bn) {
                    "আপনার Check-out এখনও বাকি আছে। আজকের attendance সম্পূর্ণ করতে Punch-out করুন।"
                } else {
                    "Your check-out is still pending. Please record it to complete today's attendance."
                }
            }
        }

        // The channel is created before every post, so it exists on first use; it is built with
        // the current language's name.
        createChannel(bn)
        val openIntent = Intent().setClassName(applicationContext, "com.brivedex.Attendance.MainActivity").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("open_attendance", true)
        }
        // The request code is derived from date and type, so reminders 1 and 2 of the same type
        // share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            (workDate + ":" + type).hashCode(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Every type other than PUNCH_IN, GENERAL included, gets the punch-out button label.
        val actionTitle = if (type == AttendanceReminderType.PUNCH_IN) {
            if (bn) "এখনই Punch করুন" else "Punch now"
        } else {
            if (bn) "এখনই Punch-out করুন" else "Punch out now"
        }
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .addAction(0, actionTitle, pendingIntent)
            .build()

        // One notification per work date, reminder type and reminder number
        NotificationManagerCompat.from(applicationContext).notify(
            ("attendance:$workDate:$type:$reminderNumber").hashCode(),
            notification
        )
    }

    private fun createChannel(bn: Boolean) {
        // The default alarm ringtone is used as the channel sound, tagged as a notification event.
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val channel = NotificationChannel(
            CHANNEL_ID,
            if (bn) "অ্যাটেনডেন্স রিমাইন্ডার" else "Attendance reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = if (bn) "ডিউটি Check-in এবং Check-out রিমাইন্ডার" else "Duty check-in and check-out reminders"
            enableVibration(true)
            setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
        }
        applicationContext.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Importance and sound are fixed when a channel with this ID is first created; later
         * createNotificationChannel calls with the same ID do not change them.
         */
        private const val CHANNEL_ID = "attendance_reminders_v1"
    }
}
