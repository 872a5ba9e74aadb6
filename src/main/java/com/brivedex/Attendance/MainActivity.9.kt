package com.brivedex.Attendance

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.remote.AndroidAppVersionResponse
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.update.SelfHostedUpdateManager
import com.brivedex.Attendance.update.UpdateInstallManager
import com.brivedex.Attendance.update.UpdateStateStore
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var attendanceRepository: AttendanceRepository
    private lateinit var attendanceViewModel: AttendanceViewModel
    private var networkVerificationInProgress = false

    lateinit var preferenceManager: PreferenceManager
    private var wifiPermissionAttemptedForPunch = false
    private var retryPunchAfterWifiPermission = false
    private var installPermissionDialogShowing = false
    private var installUpdateRequested = false
    private var appUpdateDialogShowing = false

    /**
     * The result ignores whether permission was granted. The retry runs either way, and because
     * wifiPermissionAttemptedForPunch is already true, a still-unapproved network falls through to
     * the outside-office path instead of prompting again.
     */
    private val nearbyWifiPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (retryPunchAfterWifiPermission) {
            retryPunchAfterWifiPermission = false
            checkLocationPermissionAndPunch(preferenceManager.deviceId)
        }
    }


    private fun showAppUpdateDialog(update: AndroidAppVersionResponse, forceUpdate: Boolean) {
        // It also guards against stacking duplicate dialogs.
        if (appUpdateDialogShowing || isFinishing) return

        val versionText = update.versionName.ifBlank { update.versionCode.toString() }
        val isBengali = preferenceManager.appLanguage == "bn"
        // A null language-specific note falls back to the generic one. A blank one does not fall
        // back, and takeIf then drops it, so no notes are shown.
        val releaseNotes = (if (isBengali) update.releaseNotesBn else update.releaseNotesEn)
            ?: update.releaseNotes
        val notesText = releaseNotes?.takeIf { it.isNotBlank() }?.let {
            if (isBengali) "\n\nনতুন কী আছে:\n$it" else "\n\nWhat's new:\n$it"
        }.orEmpty()

        // Integer division truncates. For example, 5,767,168 bytes shows as "5 MB", and anything
        // under 1 MiB shows as "0 MB".
        val sizeText = if (update.apkSizeBytes > 0L) {
            " (${update.apkSizeBytes / 1024L / 1024L} MB)"
        } else {
            ""
        }
        val message = if (isBengali) {
            "${update.appName} $versionText আপডেট পাওয়া গেছে$sizeText। বর্তমান version 1.0.21।$notesText\n\nUpdate background-এ download হবে এবং নিরাপত্তা যাচাইয়ের পরে install করতে বলা হবে।"
        } else {
            "A new ${update.appName} version $versionText is available$sizeText. Current version is 1.0.21.$notesText\n\nThe update will download in the background and be verified before installation."
        }

        appUpdateDialogShowing = true
        // A forced update, or one with allowLater false, gets no Later button and cannot be
        // cancelled, so Update now is the only way out.
        val canDismiss = !forceUpdate && update.allowLater
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (isBengali) "নতুন আপডেট পাওয়া গেছে" else "Update available")
            .setMessage(message)
            .setCancelable(canDismiss)
            .setPositiveButton(if (isBengali) "এখনই আপডেট করুন" else "Update now") { _, _ ->
                startSecureUpdate(update)
            }
            .setOnDismissListener {
                // This runs after any button or cancel, so the next call can show the dialog
                // again.
                appUpdateDialogShowing = false
            }
        if (canDismiss) {
            dialog.setNegativeButton(if (isBengali) "পরে করব" else "Later") { _, _ ->
                UpdateStateStore(this).postpone(update.versionCode, update.remindAfterHours)
            }
        }
        dialog.show()
    }

    private fun startSecureUpdate(update: AndroidAppVersionResponse) {
        val store = UpdateStateStore(this)
        // When this versionCode is already downloaded and marked ready, it goes straight to
        // install instead of downloading again.
        if (store.readyToInstall && store.versionCode == update.versionCode) {
            installUpdateRequested = true
            requestInstallReadyUpdate()
            return
        }

        try {
            // Exceptions from enqueue are only reported in a toast. Nothing is retried.
            SelfHostedUpdateManager(this).enqueue(update)
            Toast.makeText(
                this,
                if (preferenceManager.appLanguage == "bn") "Update background-এ download হচ্ছে।" else "Update is downloading in the background.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Toast.makeText(this, if (preferenceManager.appLanguage == "bn") "Update download শুরু করা যায়নি: ${e.message}" else "Could not start update download: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hands a ready update to the Android installer. When the app may not install packages yet,
     * the user is first asked to enable "Allow from this source".
     */
    private fun requestInstallReadyUpdate() {
        if (isFinishing || installPermissionDialogShowing) return

        val installManager = UpdateInstallManager(this)
        // Nothing is ready to install, so the pending request is dropped.
        if (!installManager.isReady()) {
            installUpdateRequested = false
            return
        }

        if (installManager.canInstallPackages()) {
            installUpdateRequested = false
            // A failure to launch the installer only shows a toast. The request is already
            // cleared.
            val result = runCatching { installManager.launchInstaller() }
            if (result.isFailure) {
                Toast.makeText(this, "Could not open Android installer.", Toast.LENGTH_LONG).show()
            }
            return
        }

        // Set before show() so repeated calls return early at the guard above while the dialog is
        // open.
        installPermissionDialogShowing = true
        val isBengali = preferenceManager.appLanguage == "bn"
        AlertDialog.Builder(this)
            .setTitle(if (isBengali) "Install permission প্রয়োজন" else "Install permission required")
            .setMessage(
                if (isBengali) {
                    "Download করা AttendXPro update install করতে ‘Allow from this source’ চালু করুন।"
                } else {
                    "Enable Allow from this source so Android can install the verified AttendXPro update."
                }
            )
            .setPositiveButton(if (isBengali) "সেটিংস খুলুন" else "Open settings") { _, _ ->
                installPermissionDialogShowing = false
                // Unlike the other exits, this path leaves installUpdateRequested set.
                installManager.openInstallPermission()
            }
            .setNegativeButton(if (isBengali) "এখন নয়" else "Not now") { _, _ ->
                installPermissionDialogShowing = false
                installUpdateRequested = false
            }
            .setOnCancelListener {
                installPermissionDialogShowing = false
                installUpdateRequested = false
            }
            .show()
    }

    fun openAppSettings() {
        // The "package" scheme with this app's packageName opens this app's own details page in
        // system settings.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    private fun checkLocationPermissionAndPunch(ip: String) {
        // This stops a second tap from starting a parallel verification while one is still
        // running. The flag is set only after the connectivity check passes and is cleared after
        // either verification result.
        if (networkVerificationInProgress) return

        if (com.brivedex.Attendance.utils.NetworkUtils.getNetworkType(this) == com.brivedex.Attendance.utils.NetworkType.NONE) {
            Toast.makeText(this, "Internet connection is required to punch attendance.", Toast.LENGTH_LONG).show()
            return
        }

        networkVerificationInProgress = true
        lifecycleScope.launch {
            val wifiIdentity = com.brivedex.Attendance.utils.NetworkUtils.getWifiIdentity(this@MainActivity)
            // Blank SSID or BSSID values are sent to verification as null. The raw strings are
            // still passed on below, where submitOfficeNetworkPunch nulls blanks again.
            val wifiSsid = wifiIdentity.ssid.takeIf { it.isNotBlank() }
            val wifiBssid = wifiIdentity.bssid.takeIf { it.isNotBlank() }

            when (val verification = attendanceRepository.verifyOfficeNetwork(wifiSsid, wifiBssid)) {
                is com.brivedex.Attendance.data.remote.NetworkResult.Success -> {
                    if (verification.data.isApproved) {
                        wifiPermissionAttemptedForPunch = false
                        submitOfficeNetworkPunch(
                            publicIp = verification.data.publicIp,
                            wifiSsid = wifiIdentity.ssid,
                            wifiBssid = wifiIdentity.bssid,
                            verificationSource = verification.data.source
                        )
                    } else if (Build.VERSION.SDK_INT >= 33 && !hasNearbyWifiPermission() && !wifiPermissionAttemptedForPunch) {
                        // Explain the purpose before launching the system permission dialog.
                        showFeaturePermissionRequest(
                            localized("Office Wi-Fi যাচাই", "Verify office Wi-Fi"),
                            localized(
                                "আপনি approved office Wi-Fi-তে আছেন কি না যাচাই করতে Nearby Wi-Fi permission প্রয়োজন।",
                                "Nearby Wi-Fi permission is needed to verify whether you are connected to an approved office network."
                            ),
                            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
                        ) {
                            // Both flags are set before launching so the permission callback knows
                            // to retry the punch exactly once.
                            wifiPermissionAttemptedForPunch = true
                            retryPunchAfterWifiPermission = true
                            nearbyWifiPermissionRequest.launch(Manifest.permission.NEARBY_WIFI_DEVICES)
                        }
                    } else {
                    wifiPermissionAttemptedForPunch = false
                    continueOutsideOfficePunch(verification.data.publicIp, wifiIdentity.ssid, wifiIdentity.bssid)
                    }
                }
                is com.brivedex.Attendance.data.remote.NetworkResult.Error -> {
                    wifiPermissionAttemptedForPunch = false
                    Toast.makeText(
                        this@MainActivity,
                        "Could not verify the office network. ${verification.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            networkVerificationInProgress = false
        }
    }

    private fun submitOfficeNetworkPunch(
        publicIp: String,
        wifiSsid: String,
        wifiBssid: String,
        verificationSource: String?
    ) {
        // Only called once the network is approved, so the connection is reported as Wi-Fi and no
        // location is sent.
        attendanceViewModel.punchAttendance(
            statusOverride = null,
            existingRemarks = null,
            publicIp = publicIp,
            deviceInfo = "Verified office network",
            isWifiConnected = true,
            wifiSsid = wifiSsid.takeIf { it.isNotBlank() },
            wifiBssid = wifiBssid.takeIf { it.isNotBlank() },
            wifiVerificationSource = verificationSource,
            isTimezoneValid = false,
            latitude = null,
            deviceRemarks = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
        )
    }

}
