/*
 * Decides on each call whether to show, stay quiet about or clear a high-importance notice that
 * lists what stops live tracking. It works from a fresh requirements snapshot passed in by the
 * caller. The decision also rests on the three stored tracking flags and on the last blocker key
 * and time kept in PreferenceManager, which carry state from one call to the next. Tapping either
 * notice opens MainActivity.
 */
package com.brivedex.Attendance.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brivedex.Attendance.R
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.ui.components.AppLanguage

/**
 * Tells the employee what keeps live tracking from running while the stored policy expects it
 * (enabled, clocked in, should track). The same set of blockers is repeated at most once an hour,
 * the notice goes away once nothing is missing, and approximate-only location is mentioned once.
 */
object LiveTrackingBlockerNotifier {
    /**
     * This channel is kept apart from the tracking service's ongoing channel and has high
     * importance, so these alerts stand out.
     */
    private const val CHANNEL_ID = "live_tracking_alerts"
    /**
     * The two notification ids let the blocker notice and the one-time precise-location warning be
     * shown and cancelled apart.
     */
    private const val BLOCKER_ID = 7301
    private const val PRECISE_ID = 7302
    /**
     * 60 × 60,000 ms = 3,600,000 ms, which is one hour.
     */
    private const val REPEAT_AFTER_MS = 60 * 60_000L

    fun notifyIfNeeded(
        context: Context,
        preferenceManager: PreferenceManager,
        requirements: LiveTrackingStartRequirements,
        backgroundPermissionRequired: Boolean
    ) {
        val trackingExpected = preferenceManager.liveTrackingEnabled &&
            preferenceManager.liveTrackingClockedIn &&
            preferenceManager.liveTrackingShouldTrackLocation
        // The order here fixes the order in the key: location services off and notifications
        // denied give "Location services, Notifications". Background location is listed only when
        // the caller says it is required.
        val blockers = listOfNotNull(
            "Location permission".takeIf { !requirements.approximateLocationGranted },
            "Location services".takeIf { !requirements.locationServicesEnabled },
            "Notifications".takeIf { !requirements.notificationGranted },
            "Background location".takeIf { backgroundPermissionRequired && !requirements.backgroundLocationGranted },
        )
        // Chooses one text of each pair below by the stored app language.
        val language = AppLanguage.of(preferenceManager)
        // The key serves both as the repeat check and as the list shown after "Turn on:".
        val key = blockers.joinToString(", ")
        val now = System.currentTimeMillis()
        when {
            // Clearing the stored key means any blocker found later is shown at once, not held
            // back by the hour.
            !trackingExpected || blockers.isEmpty() -> {
                NotificationManagerCompat.from(context).cancel(BLOCKER_ID)
                preferenceManager.liveTrackingBlockerAlertLastKey = null
                // The precise-location flag is never cleared here, so that warning appears once,
                // and only while tracking is expected and nothing is blocking it.
                if (trackingExpected && requirements.approximateOnly && !preferenceManager.liveTrackingPreciseLocationWarningShown) {
                    preferenceManager.liveTrackingPreciseLocationWarningShown = true
                    show(context, PRECISE_ID, language.pick("Precise location বন্ধ", "Precise location is off"),
                        language.pick("Approximate location দিয়ে tracking চলবে, কিন্তু route কম accurate হবে।",
                            "Tracking continues with approximate location, but the route is less accurate."))
                }
            }
            // The same set of blockers within the hour does nothing. For example, after
            // "Notifications" is shown at 10:00, a call at 10:30 with that key is skipped, but a
            // call at 10:30 with "Location services, Notifications" is shown.
            key == preferenceManager.liveTrackingBlockerAlertLastKey &&
                now - preferenceManager.liveTrackingBlockerAlertLastAt < REPEAT_AFTER_MS -> Unit
            else -> {
                show(context, BLOCKER_ID, language.pick("Live tracking চলছে না", "Live tracking is not running"),
                    language.pick("চালু করুন: $key", "Turn on: $key"))
                // Key and time are stored only after showing, so a skipped call does not extend
                // the hour.
                preferenceManager.liveTrackingBlockerAlertLastKey = key
                preferenceManager.liveTrackingBlockerAlertLastAt = now
            }
        }
    }

    private fun show(context: Context, id: Int, title: String, text: String) {
        // Registering an existing channel id again changes nothing, so this can run before every
        // notice.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Live tracking alerts", NotificationManager.IMPORTANCE_HIGH)
        )
        // Opening the app lets it ask again for what is missing.
        val open = PendingIntent.getActivity(
            context,
            id,
            Intent().setClassName(context, "com.brivedex.Attendance.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Auto-cancel removes the notice when it is tapped, but the stored key stays, so the same
        // blockers stay quiet until the hour is up.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
