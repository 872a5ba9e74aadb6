/*
 * Tests reminder alarms in two ways: the first test runs the real scheduling path end to end, and
 * the second checks BranchAlarmTiming's arithmetic directly. The first test rewrites the server's
 * alarm rules so that the only enabled reminder falls 30 minutes from now. It then runs
 * AttendanceReminderWork.scheduleRefresh under the test WorkManager and reads the resulting alarms
 * back from Robolectric's AlarmManager shadow. Firing the earliest alarm must post a notification,
 * and a refresh after a punch-in must drop today's reminder. tearDown stops the server and closes
 * the test WorkManager database so each test starts fresh.
 */
package com.brivedex.Attendance.reminder

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.model.BranchAlarmItem
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.work.awaitUntil
import com.brivedex.Attendance.work.awaitWork
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttendanceReminderTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Trigger times are turned into local date-times in this zone, the same zone in which the
     * expected times are built from LocalDate.now().
     */
    private val zone = ZoneId.systemDefault()

    @After
    fun tearDown() {
        TestBackend.stop()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    @Test
    fun dayRemindersComeFromTheServerFireAsNotificationsAndThePunchedOneIsCancelled() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val server = TestBackend.start()
        // Bina works today and tomorrow whatever the date, at the Head Office (09:00-17:00), whose
        // punch-in alarm is moved to half an hour from now; its punch-out alarm is left out.
        server.store.holidays.clear()
        server.store.employees.getValue(101).weeklyOff = -1
        val today = LocalDate.now()
        // Signed minutes from today's 09:00 duty start to 30 minutes from now. Example: at 07:00
        // the target is 07:30, so the offset is -90.
        val offset = Duration.between(today.atTime(9, 0), LocalDateTime.now().plusMinutes(30)).toMinutes()
        server.store.alarms.values.forEach { alarm ->
            alarm.isEnabled = alarm.referenceType == "DUTY_START"
            // The relation carries the sign and offsetMinutes only the size, so an offset of -90
            // becomes BEFORE with 90 minutes.
            alarm.relation = if (offset < 0) "BEFORE" else "AFTER"
            alarm.offsetMinutes = abs(offset).toInt()
        }
        // Applying the signed offset to 09:00 rebuilds the target time; toMinutes truncates, so
        // any seconds are dropped.
        val firstReminder = today.atTime(9, 0).plusMinutes(offset)
        val prefs = TestBackend.signIn(context)
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Only alarms whose PendingIntent carries ACTION_BRANCH_ALARM count; other alarms in the
        // shadow are ignored.
        fun reminders() = alarms.scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == AttendanceReminderScheduler.ACTION_BRANCH_ALARM }
        // Sorted so the comparison does not depend on the order in which the shadow lists alarms.
        fun times() = reminders().map { Instant.ofEpochMilli(it.triggerAtMs).atZone(zone).toLocalDateTime() }.sorted()

        AttendanceReminderWork.scheduleRefresh(context)
        awaitWork(context)
        // Exactly two reminders are expected, today's and tomorrow's, at the same time of day.
        assertEquals(listOf(firstReminder, firstReminder.plusDays(1)), times())

        // The earliest alarm is today's; the notification it leads to is awaited rather than read
        // at once.
        alarms.fireAlarm(reminders().minBy { it.triggerAtMs })
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        awaitUntil { notifications.allNotifications.isNotEmpty() }
        assertEquals("Attendance reminder", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        val db = AttendanceDatabase.getDatabase(context)
        // The punch-in is recorded on the server, so the refresh that follows sees today as
        // punched.
        AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {}
            .mobilePunchV2(MobilePunchRequest(UserId = prefs.userId!!, CompanyId = prefs.companyId!!, IP = "127.0.0.1", ClientPunchId = "in-1"))
        AttendanceReminderWork.scheduleRefresh(context)
        awaitWork(context)
        // Punched in: only tomorrow's reminder is left.
        assertEquals(listOf(firstReminder.plusDays(1)), times())
    }

    @Test
    fun branchAlarmTimingFollowsTheShiftAcrossMidnightAndSkipsUnreadableRules() {
        val date = LocalDate.of(2025, 3, 10)
        // Night shift from 22:00 to 06:00 with lowercase reference and relation: the duty end
        // falls on the next day, so 15 minutes after it is 06:15 on date plus one.
        val night = BranchAlarmItem(referenceType = "duty_end", relation = "after", offsetMinutes = 15)
        assertEquals(
            date.plusDays(1).atTime(6, 15).atZone(zone).toInstant().toEpochMilli(),
            BranchAlarmTiming.triggerAtMillis(date, LocalTime.of(22, 0), LocalTime.of(6, 0), night)
        )
        // The expected value shows that a negative offset counts as zero: the alarm stays at 09:00
        // and does not move 10 minutes either way.
        val before = BranchAlarmItem(referenceType = "DUTY_START", relation = "BEFORE", offsetMinutes = -10)
        assertEquals(
            date.atTime(9, 0).atZone(zone).toInstant().toEpochMilli(),
            BranchAlarmTiming.triggerAtMillis(date, LocalTime.of(9, 0), LocalTime.of(17, 0), before)
        )
        val unreadable = BranchAlarmItem(referenceType = "FIXED_TIME", relation = "AT", fixedTime = "8.30")
        // A fixed time that cannot be parsed gives null instead of a trigger time.
        assertNull(BranchAlarmTiming.triggerAtMillis(date, LocalTime.of(9, 0), LocalTime.of(17, 0), unreadable))
    }
}
