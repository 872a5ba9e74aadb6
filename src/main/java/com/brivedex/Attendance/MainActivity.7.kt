package com.brivedex.Attendance

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brivedex.Attendance.data.local.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainActivity : AppCompatActivity() {
    lateinit var preferenceManager: PreferenceManager
    /**
     * These flags live only in memory and reset when the activity is recreated.
     */
    private var reminderPermissionPending = false
    private var permissionIntroDialogShowing = false
    private var runtimePermissionRequestInFlight = false
    private var exactAlarmDialogShowing = false
    private var featurePermissionDialogShowing = false
    private var permissionOnboardingStep = PermissionOnboardingStep.NONE
    private enum class PermissionOnboardingStep { NONE, LOCATION_AND_WIFI, NOTIFICATIONS }

    private val locationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onLocationPermissionResult(this, it) }

    private val notificationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onNotificationPermissionResult(this, it) }

    private fun showPermissionOnboardingIntro() {
        if (permissionIntroDialogShowing || isFinishing() || isDestroyed) return
        permissionIntroDialogShowing = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "App permission setup" else "App permission setup")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "App start এ প্রয়োজনীয় permission দেখাবে: Precise location ও nearby office Wi-Fi code detect করতে location permission, app update ও live duty tracking notification দেখাতে notification permission।"
                else
                    "The app will show required permissions at start: location permission to detect precise location and nearby office Wi-Fi code, and notification permission for app update and live duty tracking notifications."
            )
            .setPositiveButton("Continue") { _, _ ->
                permissionIntroDialogShowing = false
                permissionOnboardingStep = PermissionOnboardingStep.LOCATION_AND_WIFI
                continuePermissionOnboarding()
            }
            .setNegativeButton("Skip") { _, _ ->
                permissionIntroDialogShowing = false
                // Skipping also marks onboarding completed, so the intro is not shown again.
                finishPermissionOnboarding()
            }
            .setOnCancelListener { permissionIntroDialogShowing = false }
            .show()
    }

    /**
     * Steps run LOCATION_AND_WIFI, then NOTIFICATIONS, then finish; a step with nothing left to
     * ask moves straight to the next one.
     */
    private fun continuePermissionOnboarding() {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        when (permissionOnboardingStep) {
            PermissionOnboardingStep.NONE -> Unit
            PermissionOnboardingStep.LOCATION_AND_WIFI -> {
                val locationPermissions = officeNetworkOnboardingPermissions()
                    .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
                if (locationPermissions.isNotEmpty()) {
                    // Marked as requested so that later feature prompts can tell a permanent
                    // denial apart.
                    locationPermissions.forEach(preferenceManager::markPermissionRequested)
                    launchRuntimePermission { locationPermissionRequest.launch(locationPermissions.toTypedArray()) }
                } else {
                    permissionOnboardingStep = PermissionOnboardingStep.NOTIFICATIONS
                    continuePermissionOnboarding()
                }
            }
            PermissionOnboardingStep.NOTIFICATIONS -> {
                // POST_NOTIFICATIONS is a runtime permission only from API 33; below that the step
                // finishes at once.
                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    preferenceManager.markPermissionRequested(Manifest.permission.POST_NOTIFICATIONS)
                    launchRuntimePermission { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
                } else {
                    finishPermissionOnboarding()
                }
            }
        }
    }

    /**
     * The completed flag must be set before continueReminderOnboarding, or that call would show
     * the intro again.
     */
    private fun finishPermissionOnboarding() {
        permissionOnboardingStep = PermissionOnboardingStep.NONE
        preferenceManager.permissionOnboardingCompleted = true
        checkForAppUpdate()
        continueReminderOnboarding()
        refreshLiveTrackingPolicy()
    }

    private fun requestAttendanceNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // A request is already running, so remember the reminder prompt;
            // continuePendingPermissionFlow retries it once nothing is in flight.
            if (runtimePermissionRequestInFlight) {
                reminderPermissionPending = true
                return
            }
            reminderPermissionPending = false
            showFeaturePermissionRequest(
                title = localized("Attendance reminder", "Attendance reminders"),
                message = localized(
                    "Duty check-in, check-out এবং গুরুত্বপূর্ণ attendance update পেতে notification permission দিন।",
                    "Allow notifications for duty check-in, check-out and important attendance updates."
                ),
                permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            ) { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
            // Stop here so exact-alarm access is asked only once notifications are handled.
            return
        }
        reminderPermissionPending = false
        maybeRequestExactAlarmAccess()
    }

    /**
     * The in-flight flag stays set after a successful launch and blocks onboarding, pending flows
     * and feature dialogs until it is cleared. A launch that throws clears it at once so those
     * flows are not blocked for good.
     */
    private fun launchRuntimePermission(launch: () -> Unit) {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        runtimePermissionRequestInFlight = true
        runCatching(launch).onFailure {
            runtimePermissionRequestInFlight = false
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * Any language other than "bn" gets the English text.
     */
    private fun localized(bn: String, en: String): String = if (preferenceManager.appLanguage == "bn") bn else en

    private fun showFeaturePermissionRequest(
        title: String,
        message: String,
        permissions: Array<String>,
        forceSettings: Boolean = false,
        launch: (Array<String>) -> Unit
    ) {
        val pending = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
        // Nothing is shown when every permission is already granted.
        if (pending.isEmpty()) return
        // Only one feature dialog or runtime request at a time; a second call during either is
        // dropped, not queued.
        if (featurePermissionDialogShowing || runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        // Once every permission was asked before and no rationale is offered, the system prompt no longer appears.
        val permanentlyDenied = forceSettings || (
            pending.all(preferenceManager::wasPermissionRequested) &&
                pending.none { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
            )
        featurePermissionDialogShowing = true
        val suffix = if (permanentlyDenied) {
            localized("\n\nAndroid আর permission popup দেখাবে না। App Settings থেকে permission চালু করুন।", "\n\nAndroid can no longer show the permission popup. Enable it from App Settings.")
        } else ""
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("$message$suffix")
            .setPositiveButton(if (permanentlyDenied) localized("App Settings", "App Settings") else localized("অনুমতি দিন", "Allow")) { _, _ ->
                featurePermissionDialogShowing = false
                if (permanentlyDenied) openAppSettings() else {
                    // Record the request before launching so that a later denial without a
                    // rationale is caught by the permanent-denial check above.
                    pending.forEach(preferenceManager::markPermissionRequested)
                    launchRuntimePermission { launch(pending) }
                }
            }
            .setNegativeButton(localized("এখন নয়", "Not now")) { _, _ -> featurePermissionDialogShowing = false }
            .setOnCancelListener { featurePermissionDialogShowing = false }
            .show()
    }

    /**
     * A pending reminder prompt goes before live-tracking permissions, which are checked only
     * while tracking is on and clocked in.
     */
    private fun continuePendingPermissionFlow() {
        if (runtimePermissionRequestInFlight || isFinishing() || isDestroyed) return
        if (reminderPermissionPending) {
            requestAttendanceNotificationPermission()
            return
        }
        if (preferenceManager.liveTrackingEnabled && preferenceManager.liveTrackingClockedIn) {
            ensureLiveTrackingPermissions()
        }
    }

    /**
     * Order: language choice, then permission onboarding, then exact-alarm access; each earlier
     * step returns and runs this method again later.
     */
    private fun continueReminderOnboarding() {
        if (!preferenceManager.hasAppLanguageSelection) {
            showInitialLanguagePicker()
            return
        }
        if (!preferenceManager.permissionOnboardingCompleted) {
            showPermissionOnboardingIntro()
            return
        }
        // Without notification permission there is no reminder to time, so exact-alarm access is
        // not asked here.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        maybeRequestExactAlarmAccess()
    }

    private fun maybeRequestExactAlarmAccess() {
        // canScheduleExactAlarms exists only from API 31; older versions skip to battery
        // optimization.
        if (Build.VERSION.SDK_INT < 31) {
            maybeRequestBatteryOptimizationAccess()
            return
        }
        val alarmManager = getSystemService(AlarmManager::class.java)
        if (alarmManager.canScheduleExactAlarms() || preferenceManager.exactAlarmExplanationShown) {
            maybeRequestBatteryOptimizationAccess()
            return
        }
        if (exactAlarmDialogShowing || isFinishing()) return
        exactAlarmDialogShowing = true
        // Saved before the dialog shows, so the explanation appears at most once even if
        // dismissed.
        preferenceManager.exactAlarmExplanationShown = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "সময়মতো রিমাইন্ডার" else "On-time reminders")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "ডিউটি শুরুর ও শেষের attendance reminder সঠিক সময়ে পেতে ‘Alarms & reminders’ permission চালু করুন।"
                else
                    "Enable Alarms & reminders access to receive duty check-in and check-out reminders on time."
            )
            .setPositiveButton(if (preferenceManager.appLanguage == "bn") "সেটিংস খুলুন" else "Open settings") { _, _ ->
                exactAlarmDialogShowing = false
                // A device without this settings screen would throw; the failure is ignored and
                // the flow ends here.
                runCatching {
                    startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:$packageName")
                        )
                    )
                }
            }
            .setNegativeButton(if (preferenceManager.appLanguage == "bn") "এখন নয়" else "Not now") { _, _ ->
                exactAlarmDialogShowing = false
                // Only "Not now" moves on to battery optimization; "Open settings" leaves the app.
                maybeRequestBatteryOptimizationAccess()
            }
            .show()
    }

}
