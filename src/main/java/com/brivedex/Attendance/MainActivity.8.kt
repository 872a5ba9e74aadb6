package com.brivedex.Attendance

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.service.LiveTrackingPermissionGate
import com.brivedex.Attendance.ui.tracking.TrackingRequirementRow
import com.brivedex.Attendance.util.LiveLocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import kotlinx.coroutines.launch

// This file shows one part of the MainActivity class: the location, battery, tracking
// permission and app update prompts. Members it relies on but does not show are listed here:
//   fun handleLocationSettingsResult(result: ActivityResult)
//   fun refreshLiveTrackingPolicy()
//   fun ensureLiveTrackingPermissions()
//   fun showAppUpdateDialog(update: AndroidAppVersionResponse, forceUpdate: Boolean)
//   fun openAppSettings()
class MainActivity : AppCompatActivity() {

    lateinit var preferenceManager: PreferenceManager
    lateinit var liveLocationManager: LiveLocationManager


    private var appUpdateCheckStarted = false
    private var lastAppUpdateCheckAt: Long = 0L

    private var batteryDialogShowing = false
    private var locationSettingsPromptInFlight = false
    private var backgroundLocationSettingsDialogShowing = false
    private var retryPunchAfterLocationServices = false
    private var lastBackgroundLocationToastAt = 0L

    private val locationSettingsResolution = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> handleLocationSettingsResult(result) }

    private fun maybeRequestBatteryOptimizationAccess() {
        if (preferenceManager.batteryOptimizationExplanationShown || batteryDialogShowing || isFinishing) return
        val powerManager = getSystemService(PowerManager::class.java)
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) return
        batteryDialogShowing = true
        // Saved before the dialog is shown, so the explanation appears at most once, whatever
        // button is pressed.
        preferenceManager.batteryOptimizationExplanationShown = true
        AlertDialog.Builder(this)
            .setTitle(if (preferenceManager.appLanguage == "bn") "Background reminder চালু করুন" else "Enable background reminders")
            .setMessage(
                if (preferenceManager.appLanguage == "bn")
                    "App বন্ধ থাকলেও সময়মতো attendance reminder পেতে Battery settings থেকে AttendXPro-কে ‘Unrestricted’ করুন।"
                else
                    "Set AttendXPro battery usage to Unrestricted so attendance reminders can arrive while the app is closed."
            )
            .setPositiveButton(if (preferenceManager.appLanguage == "bn") "Allow করুন" else "Allow") { _, _ ->
                batteryDialogShowing = false
                // Try the app details screen first. If it cannot be started, open the general
                // battery optimization list.
                runCatching {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                }.onFailure {
                    startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                }
            }
            .setNegativeButton(if (preferenceManager.appLanguage == "bn") "এখন নয়" else "Not now") { _, _ ->
                batteryDialogShowing = false
            }
            .show()
    }

    private fun hasLiveTrackingMinimumPermission(): Boolean {
        // Either coarse or fine location is enough here.
        val location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Notification permission is only checked on API 33 and later. Older versions count it as
        // granted.
        val notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        return location && notification
    }

    fun requestLocationServicesEnabled() {
        // One settings check at a time. Every failure path below clears this flag. When the
        // resolution dialog is launched, the flag stays set.
        if (locationSettingsPromptInFlight || isFinishing || isDestroyed) return
        locationSettingsPromptInFlight = true

        // The check asks for high-accuracy location at a 10 s (10,000 ms) interval, so it fails
        // when only low-power location is on.
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000L).build()
            )
            .setAlwaysShow(true)
            .build()

        LocationServices.getSettingsClient(this)
            .checkLocationSettings(request)
            .addOnSuccessListener {
                locationSettingsPromptInFlight = false
                // Services are already on, so no punch retry is left pending.
                retryPunchAfterLocationServices = false
                liveLocationManager.refresh()
                refreshLiveTrackingPolicy()
            }
            .addOnFailureListener { exception ->
                val resolvable = exception as? ResolvableApiException
                // This failure cannot be resolved in place, so fall back to the GPS settings
                // screen.
                if (resolvable == null) {
                    locationSettingsPromptInFlight = false
                    retryPunchAfterLocationServices = false
                    liveLocationManager.openGpsSettings(this)
                    return@addOnFailureListener
                }
                // Launching the resolution can throw. The fallback is the same GPS settings
                // screen.
                runCatching {
                    val resolution = resolvable.resolution
                    locationSettingsResolution.launch(
                        IntentSenderRequest.Builder(resolution).build()
                    )
                }.onFailure {
                    locationSettingsPromptInFlight = false
                    retryPunchAfterLocationServices = false
                    liveLocationManager.openGpsSettings(this)
                }
            }
    }

    private fun trackingRequirementRows(): List<TrackingRequirementRow> {
        val requirements = LiveTrackingPermissionGate.requirements(this)
        // Read once when the rows are built. The rows show state at that moment and do not update
        // by themselves.
        val batteryRestricted = !getSystemService(PowerManager::class.java)
            .isIgnoringBatteryOptimizations(packageName)

        return listOf(
            TrackingRequirementRow(
                label = "Precise location",
                status = when {
                    requirements.preciseLocationGranted -> "Allowed"
                    requirements.approximateOnly -> "Approximate only - tracking continues, route quality is lower"
                    else -> "Not allowed"
                },
                isEssential = !requirements.approximateLocationGranted,
                isCompleted = requirements.approximateLocationGranted,
                actionLabel = if (requirements.approximateOnly) "Settings" else "Allow",
                onAction = {
                    if (requirements.approximateOnly) openAppSettings() else ensureLiveTrackingPermissions()
                }
            ),
            TrackingRequirementRow(
                label = "Location services",
                status = if (requirements.locationServicesEnabled) "On" else "Turned off on this device",
                isEssential = true,
                isCompleted = requirements.locationServicesEnabled,
                actionLabel = "Turn on",
                onAction = ::requestLocationServicesEnabled
            ),
            TrackingRequirementRow(
                label = "Notifications",
                status = if (requirements.notificationGranted) {
                    "Allowed"
                } else {
                    "Android requires a visible notification while tracking runs"
                },
                isEssential = true,
                isCompleted = requirements.notificationGranted,
                actionLabel = "Allow",
                onAction = ::ensureLiveTrackingPermissions
            ),
            TrackingRequirementRow(
                label = "Background location",
                status = if (requirements.backgroundLocationGranted) {
                    "Allowed all the time"
                } else {
                    "Tracking stops when the app is closed"
                },
                isEssential = false,
                isCompleted = requirements.backgroundLocationGranted,
                actionLabel = "Settings",
                onAction = ::showBackgroundLocationSettingsPrompt
            ),
            TrackingRequirementRow(
                label = "Battery usage",
                status = if (batteryRestricted) {
                    "Restricted — this device may stop tracking in the background"
                } else {
                    "Unrestricted"
                },
                isEssential = false,
                isCompleted = !batteryRestricted,
                actionLabel = "Settings",
                onAction = {
                    runCatching {
                        // If settings cannot be opened, the failure is swallowed and the row stays
                        // as it is.
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                        )
                    }
                }
            )
        )
    }


    private fun hasForegroundLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun hasNearbyWifiPermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun locationAndWifiPermissions(): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // NEARBY_WIFI_DEVICES exists only from API 33. Older versions request the location pair
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions += Manifest.permission.NEARBY_WIFI_DEVICES
        }
        return permissions.toTypedArray()
    }

    private fun officeNetworkOnboardingPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
        } else {
            // Below API 33 there is nothing to request, and callers get an empty array.
            emptyArray()
        }
    }

    private fun showBackgroundLocationToastOnce() {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime does not jump with wall-clock changes. At most one toast every 30 s
        // (30,000 ms).
        if (now - lastBackgroundLocationToastAt < 30_000L) return
        lastBackgroundLocationToastAt = now
        Toast.makeText(
            this,
            "Background location is required for admin-enabled live tracking.",
            Toast.LENGTH_LONG
        ).show()
    }

    private fun showBackgroundLocationSettingsPrompt() {
        // Return before the toast, so repeated taps while the dialog is up show nothing more.
        if (backgroundLocationSettingsDialogShowing || isFinishing) return
        showBackgroundLocationToastOnce()
        // Cleared by the dismiss listener, which runs for both buttons and for back or outside
        // taps.
        backgroundLocationSettingsDialogShowing = true
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Allow background location")
            .setMessage(
                "For live tracking after the app is minimized, open App Settings > Permissions > Location and choose Allow all the time."
            )
            .setPositiveButton("Open Settings") { _, _ -> openAppSettings() }
            .setNegativeButton("Later", null)
            .setOnDismissListener { backgroundLocationSettingsDialogShowing = false }
            .show()
    }

    private fun checkForAppUpdate() {
        val now = System.currentTimeMillis()
        // Skip when a check is running or the last one ended under 6 h ago (6 * 60 * 60 * 1000 =
        // 21,600,000 ms). The timestamp starts at 0, so the first call always checks.
        if (appUpdateCheckStarted || now - lastAppUpdateCheckAt < 6 * 60 * 60 * 1000L) return
        appUpdateCheckStarted = true

        lifecycleScope.launch {
            try {
                // 22 is the version code of this build
                val response = RetrofitClient.apiService.getAndroidAppVersion(22)
                if (response.isSuccessful) {
                    response.body()?.let { update ->
                        val forceUpdate = update.forceUpdate || 22 < update.minimumVersionCode.coerceAtLeast(0)
                        val hasNewerBuild = update.versionCode > 22
                        if (hasNewerBuild || forceUpdate) {
                            val updateStore = com.brivedex.Attendance.update.UpdateStateStore(this@MainActivity)
                            // Snooze state is cleared for a new version before it is read, so a
                            // snooze given to an older version does not hide this one.
                            updateStore.clearSnoozeForNewVersion(update.versionCode)
                            // A forced update ignores any snooze. An optional one is shown only
                            // when not snoozed.
                            if (forceUpdate || !updateStore.isSnoozed(update.versionCode)) {
                                showAppUpdateDialog(update, forceUpdate)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed update check is ignored.
            } finally {
                // Set in finally, so a failed call, a non-success response or a cancelled
                // coroutine also starts the 6 h wait. Clearing the running flag here lets the next
                // check go ahead.
                lastAppUpdateCheckAt = System.currentTimeMillis()
                appUpdateCheckStarted = false
            }
        }
    }

}
