package com.brivedex.Attendance

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.service.LiveTrackingBlockerNotifier
import com.brivedex.Attendance.service.LiveTrackingPermissionGate
import com.brivedex.Attendance.service.LiveTrackingService
import com.brivedex.Attendance.service.LiveTrackingStartRequirements
import com.brivedex.Attendance.work.WorkManagerScheduler
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    internal lateinit var preferenceManager: PreferenceManager
    private lateinit var attendanceRepository: AttendanceRepository
    private var reminderOnboardingStarted = false
    private var languageDialogShowing = false
    private var permissionIntroDialogShowing = false
    private var liveTrackingPolicyRefreshInFlight = false
    private var backgroundLocationPromptShown = false
    private var backgroundLocationRequestInFlight = false
    private var runtimePermissionRequestInFlight = false

    /**
     * Launchers are created as fields because registerForActivityResult must be called before the
     * activity reaches STARTED. Registering them later, for example in a click handler, throws.
     */
    private val locationPermissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            onLocationPermissionResult(this, permissions)
        }

    private val backgroundLocationRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onBackgroundLocationResult(this, granted)
        }

    private val notificationPermissionRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onNotificationPermissionResult(this, granted)
        }

    /**
     * This is a case-insensitive substring test on the whole roles string, so "admin,employee"
     * counts as admin. A null roles value counts as not admin.
     */
    private fun isAdminUser(): Boolean = preferenceManager.userRoles.orEmpty().contains("Admin", ignoreCase = true)

    internal fun refreshLiveTrackingPolicy() {
        // The repository is lateinit, so a call made before it is assigned returns quietly instead
        // of throwing.
        if (!::attendanceRepository.isInitialized) return
        val token = preferenceManager.getAuthToken()
        if (token.isNullOrBlank()) return
        // Only one policy fetch runs at a time. The flag is cleared in the finally block below, so
        // a failed or cancelled fetch does not block later refreshes.
        if (liveTrackingPolicyRefreshInFlight) return
        // Admin accounts are never tracked. The stored tracking flags are cleared, the service is
        // stopped and the blocker checks are cancelled, even when tracking was already running.
        if (isAdminUser()) {
            preferenceManager.liveTrackingClockedIn = false
            preferenceManager.liveTrackingShouldTrackLocation = false
            LiveTrackingService.stop(this)
            WorkManagerScheduler.cancelLiveTrackingBlockerChecks(this)
            return
        }
        // Blocker checks are scheduled before the fetch, so they stay scheduled even if the fetch
        // fails.
        WorkManagerScheduler.scheduleLiveTrackingBlockerChecks(this)
        liveTrackingPolicyRefreshInFlight = true
        lifecycleScope.launch {
            try {
                val result = attendanceRepository.getLiveTrackingPolicy()
                // On any non-success result, the stored policy and the service state stay as they
                // were.
                if (result is NetworkResult.Success) {
                    val data = result.data
                    preferenceManager.liveTrackingEnabled = data.isEnabled
                    preferenceManager.liveTrackingClockedIn = data.isClockedIn
                    preferenceManager.liveTrackingShouldTrackLocation = data.shouldTrackLocation
                    // Tracking starts only when all three server flags are true. Any false value
                    // stores shouldTrackLocation as false and stops the service.
                    if (data.isEnabled && data.isClockedIn && data.shouldTrackLocation) {
                        ensureLiveTrackingPermissions()
                        val requirements = LiveTrackingPermissionGate.requirements(this@MainActivity)
                        notifyLiveTrackingBlockerIfNeeded(requirements)
                        if (!requirements.locationServicesEnabled) {
                            requestLocationServicesEnabled()
                        } else if (requirements.canStart(backgroundPermissionRequired = false)) {
                            LiveTrackingService.start(this@MainActivity)
                        }
                    } else {
                        preferenceManager.liveTrackingShouldTrackLocation = false
                        LiveTrackingService.stop(this@MainActivity)
                    }
                }
            } finally {
                liveTrackingPolicyRefreshInFlight = false
            }
        }
    }

    internal fun ensureLiveTrackingPermissions() {
        // Steps run in a fixed order: coarse location, then fine location, then notifications,
        // then background location. Each step that shows a request returns early, so at most one
        // prompt appears per call.
        if (runtimePermissionRequestInFlight) return

        val hasCoarse = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (!hasCoarse) {
            showFeaturePermissionRequest(
                    title = localized("লাইভ ট্র্যাকিংয়ের জন্য Location", "Location for live tracking"),
                    message = localized(
                        "Office-এর বাইরে admin live tracking চালাতে Location permission প্রয়োজন। Precise না থাকলে Approximate দিয়ে tracking চলবে, কিন্তু route কম accurate হবে।",
                        "Location permission is required for admin live tracking outside office. Tracking can continue with Approximate, but the route will be less accurate."
                    ),
                    permissions = locationAndWifiPermissions(),
                    forceSettings = false
                ) { locationPermissionRequest.launch(it) }
            return
        }
        val hasFine = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // A missing fine-location grant only raises the blocker notice. Tracking still continues
        // with approximate location.
        if (!hasFine) {
            notifyLiveTrackingBlockerIfNeeded(LiveTrackingPermissionGate.requirements(this))
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33. It is asked for before
        // background location because the service needs a visible notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotifications = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasNotifications) {
                showFeaturePermissionRequest(
                        title = localized("লাইভ ট্র্যাকিং নোটিফিকেশন", "Live tracking notification"),
                        message = localized(
                            "Android-এ background live tracking চালাতে একটি visible notification প্রয়োজন।",
                            "Android requires a visible notification while background live tracking is active."
                        ),
                        permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    ) { notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS) }
                return
            }
        }

        // Background location is a separate permission from API 29. Android only offers it once
        // foreground location is already granted, which is why it comes last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hasBackground = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasBackground) {
                // The system dialog is launched at most once per activity instance, because
                // nothing here resets backgroundLocationPromptShown. Every later call goes to the
                // settings prompt instead.
                if (!backgroundLocationRequestInFlight && !backgroundLocationPromptShown) {
                    backgroundLocationRequestInFlight = true
                    backgroundLocationPromptShown = true
                    launchRuntimePermission {
                        backgroundLocationRequest.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                } else {
                    showBackgroundLocationSettingsPrompt()
                }
            }
        }
    }

    private fun notifyLiveTrackingBlockerIfNeeded(requirements: LiveTrackingStartRequirements) {
        LiveTrackingBlockerNotifier.notifyIfNeeded(
            context = this,
            preferenceManager = preferenceManager,
            requirements = requirements,
            false
        )
    }

    private fun startReminderOnboarding() {
        val token = preferenceManager.getAuthToken()
        // Admins and signed-out users get no reminder onboarding. The steps run in order: language
        // picker, then permission intro, then update check and notification permission.
        if (token.isNullOrBlank() || isAdminUser() || isFinishing) return
        reminderOnboardingStarted = true
        if (!preferenceManager.hasAppLanguageSelection) {
            showInitialLanguagePicker()
            return
        }
        if (!preferenceManager.permissionOnboardingCompleted) {
            showPermissionOnboardingIntro()
            return
        }
        checkForAppUpdate()
        requestAttendanceNotificationPermission()
    }

    private fun showInitialLanguagePicker() {
        // The guard stops a second picker from stacking when onboarding runs again while the first
        // is still open.
        if (languageDialogShowing || isFinishing) return
        languageDialogShowing = true
        // The dialog is not cancelable, so a language is always stored before the permission intro
        // appears.
        AlertDialog.Builder(this)
            .setTitle("Choose notification language / নোটিফিকেশনের ভাষা বেছে নিন")
            .setMessage("Attendance reminder কোন ভাষায় দেখতে চান?")
            .setCancelable(false)
            .setPositiveButton("বাংলা") { _, _ ->
                languageDialogShowing = false
                preferenceManager.appLanguage = "bn"
                checkForAppUpdate()
                showPermissionOnboardingIntro()
            }
            .setNegativeButton("English") { _, _ ->
                languageDialogShowing = false
                preferenceManager.appLanguage = "en"
                checkForAppUpdate()
                showPermissionOnboardingIntro()
            }
            .show()
    }

    private fun showPermissionOnboardingIntro() {
        // isDestroyed is checked because showing a dialog on a destroyed activity throws. The flag
        // stops duplicate intros from appearing.
        if (preferenceManager.permissionOnboardingCompleted || permissionIntroDialogShowing || isFinishing || isDestroyed) return
        permissionIntroDialogShowing = true
        val bn = preferenceManager.appLanguage == "bn"
        AlertDialog.Builder(this)
            .setTitle(if (bn) "AttendXPro প্রস্তুত করুন" else "Set up AttendXPro")
            .setMessage(
                if (bn) {
                    "AttendXPro attendance ও office Wi-Fi verification-এর জন্য location ব্যবহার করে। Admin live tracking চালু করলে, clock-in অবস্থায় office-এর বাইরে app বন্ধ বা ব্যবহার না করলেও precise background location সংগ্রহ হতে পারে। Authorized company admin live location ও সর্বোচ্চ ৯০ দিনের route history দেখতে পারবেন। Selfie verification-এর জন্য camera এবং reminder-এর জন্য notification ব্যবহৃত হয়। কোনো permission deny করলেও app বন্ধ হবে না।"
                } else {
                    "AttendXPro uses location for attendance and office Wi-Fi verification. When an administrator enables live tracking, precise background location may be collected while you are clocked in and outside the office, even when the app is closed or not in use. Authorized company administrators can view live location and up to 90 days of route history. Camera is used for selfie verification and notifications for reminders. Denying a permission will not close the app."
                }
            )
            .setPositiveButton(if (bn) "চালিয়ে যান" else "Continue") { dialog, which ->
                onPermissionIntroContinue(this, dialog, which)
            }
            .setNegativeButton(if (bn) "এখন নয়" else "Not now") { dialog, which ->
                onPermissionIntroNotNow(this, dialog, which)
            }
            .setOnCancelListener { dialog ->
                onPermissionIntroCancel(this, dialog)
            }
            .show()
    }
}
