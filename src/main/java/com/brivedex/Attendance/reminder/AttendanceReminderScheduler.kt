/*
 * Schedules and cancels AlarmManager broadcasts to AttendanceReminderReceiver for one employee's
 * work day. scheduleDay turns each enabled branch alarm rule into one alarm identified by a string
 * key. It records the keys it set in SharedPreferences, per employee and date. cancelDay and
 * cancelType read that record back, rebuild matching PendingIntents and cancel them; both also
 * clear the numbered per-type alarms built by pendingIntent.
 */
package com.brivedex.Attendance.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import com.brivedex.Attendance.data.model.BranchAlarmItem
import java.time.LocalDate
import java.time.LocalTime

class AttendanceReminderScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(AlarmManager::class.java)!!
    /**
     * Maps each dayStoreKey to the alarm keys scheduled that day, so they can be cancelled later
     * without the rules.
     */
    private val schedulePrefs: SharedPreferences by lazy {
        context.getSharedPreferences("branch_alarm_schedule", Context.MODE_PRIVATE)
    }

    fun scheduleDay(
        employeeId: Long,
        workDate: LocalDate,
        scheduledIn: LocalTime,
        scheduledOut: LocalTime,
        rules: List<BranchAlarmItem>
    ) {
        // Clearing first means a rerun with changed rules leaves no stale alarms from the earlier
        // run.
        cancelDay(employeeId, workDate)
        val scheduledKeys = mutableSetOf<String>()

        // referenceType is compared case-insensitively, and anything other than DUTY_START and
        // DUTY_END becomes GENERAL. A null trigger time skips the rule.
        rules.filter { it.isEnabled }.forEach { rule ->
            val type = when (rule.referenceType.uppercase()) {
                "DUTY_START" -> AttendanceReminderType.PUNCH_IN
                "DUTY_END" -> AttendanceReminderType.PUNCH_OUT
                else -> AttendanceReminderType.GENERAL
            }
            val triggerAtMillis = BranchAlarmTiming.triggerAtMillis(workDate, scheduledIn, scheduledOut, rule)
                ?: return@forEach
            val key = alarmKey(employeeId, workDate, rule.id, type)
            // Only alarms actually set are recorded, so a rule whose time has passed leaves no key
            // behind.
            if (scheduleOne(employeeId, workDate, type, rule, triggerAtMillis, key)) {
                scheduledKeys.add(key)
            }
        }

        // Replaces the day's set outright, and writes an empty set when nothing was scheduled.
        schedulePrefs.edit()
            .putStringSet(dayStoreKey(employeeId, workDate), scheduledKeys)
            .apply()
    }

    fun cancelDay(employeeId: Long, workDate: LocalDate) {
        val storedKeys = schedulePrefs.getStringSet(dayStoreKey(employeeId, workDate), emptySet()).orEmpty()
        storedKeys.forEach { key ->
            alarmManager.cancel(pendingIntentForKey(key))
        }
        schedulePrefs.edit().remove(dayStoreKey(employeeId, workDate)).apply()

        // Cancels slots 1 and 2 for every type in the numbered form; cancelling a PendingIntent
        // that was never set does nothing.
        AttendanceReminderType.entries.forEach { type ->
            for (number in 1..2) {
                alarmManager.cancel(pendingIntent(employeeId, workDate, type, number))
            }
        }
    }

    fun cancelType(employeeId: Long, workDate: LocalDate, type: AttendanceReminderType) {
        val storedKeys = schedulePrefs.getStringSet(dayStoreKey(employeeId, workDate), emptySet()).orEmpty()
        // Matches the type segment of keys shaped like admin:42:<date>:PUNCH_IN:7. The stored set
        // is left as it is, so a later cancelDay cancels these keys again.
        storedKeys
            .filter { key -> key.contains(":${type.name}:") }
            .forEach { key ->
                alarmManager.cancel(pendingIntentForKey(key))
            }

        for (number in 1..2) {
            alarmManager.cancel(pendingIntent(employeeId, workDate, type, number))
        }
    }

    private fun scheduleOne(
        employeeId: Long,
        workDate: LocalDate,
        type: AttendanceReminderType,
        rule: BranchAlarmItem,
        triggerAtMillis: Long,
        key: String
    ) : Boolean {
        // An alarm at or before now is not set and returns false, so scheduleDay never records it.
        if (triggerAtMillis <= System.currentTimeMillis()) return false

        val pending = pendingIntentForKey(key, employeeId, workDate, type, rule)

        // Falls back to an inexact alarm when exact alarms are not permitted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pending
            )
        } else {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pending
            )
        }
        return true
    }

    private fun alarmKey(
        employeeId: Long,
        workDate: LocalDate,
        ruleId: Long,
        type: AttendanceReminderType
    ): String {
        // cancelType depends on the type name sitting between colons; ISO dates and numeric ids
        // contain no colons, so no other segment can match.
        return "admin:$employeeId:$workDate:${type.name}:$ruleId"
    }

    private fun dayStoreKey(employeeId: Long, workDate: LocalDate): String {
        return "day:$employeeId:$workDate"
    }

    private fun pendingIntentForKey(
        key: String,
        employeeId: Long = 0L,
        workDate: LocalDate? = null,
        type: AttendanceReminderType? = null,
        rule: BranchAlarmItem? = null
    ): PendingIntent {
        val intent = Intent(context, AttendanceReminderReceiver::class.java).apply {
            action = ACTION_BRANCH_ALARM
            // The key in the data URI makes each alarm's Intent distinct under
            // Intent.filterEquals, so two keys whose hashCode request codes collide still get
            // separate PendingIntents.
            data = Uri.parse("attendance-alarm://scheduled/${Uri.encode(key)}")
            // Cancel calls pass only the key. Extras are not part of PendingIntent matching, so
            // the bare Intent still finds the scheduled alarm. FLAG_UPDATE_CURRENT refreshes the
            // extras when a key is scheduled again.
            if (employeeId > 0L && workDate != null && type != null && rule != null) {
                putExtra(EXTRA_EMPLOYEE_ID, employeeId)
                putExtra(EXTRA_WORK_DATE, workDate.toString())
                putExtra(EXTRA_TYPE, type.name)
                putExtra(EXTRA_RULE_ID, rule.id)
                putExtra(EXTRA_RULE_NAME, rule.name)
            }
        }

        return PendingIntent.getBroadcast(
            context,
            key.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun pendingIntent(
        employeeId: Long,
        workDate: LocalDate,
        type: AttendanceReminderType,
        number: Int
    ): PendingIntent {
        // No action or data is set, so alarms in this form are told apart only by the request code
        // hashed from employee, date, type and number.
        val intent = Intent(context, AttendanceReminderReceiver::class.java).apply {
            putExtra(EXTRA_EMPLOYEE_ID, employeeId)
            putExtra(EXTRA_WORK_DATE, workDate.toString())
            putExtra(EXTRA_TYPE, type.name)
            putExtra(EXTRA_NUMBER, number)
        }

        return PendingIntent.getBroadcast(
            context,
            "$employeeId:$workDate:$type:$number".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        const val ACTION_BRANCH_ALARM = "com.brivedex.Attendance.BRANCH_ALARM"
        const val EXTRA_EMPLOYEE_ID = "reminder_employee_id"
        const val EXTRA_WORK_DATE = "reminder_work_date"
        const val EXTRA_TYPE = "reminder_type"
        const val EXTRA_NUMBER = "reminder_number"
        const val EXTRA_RULE_ID = "reminder_rule_id"
        const val EXTRA_RULE_NAME = "reminder_rule_name"
    }
}
