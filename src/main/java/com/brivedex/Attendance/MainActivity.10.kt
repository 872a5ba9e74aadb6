package com.brivedex.Attendance

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.brivedex.Attendance.ui.attendance.AttendanceViewModel
import com.brivedex.Attendance.util.LiveLocationManager
import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.util.OutsidePunchLocation
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

class MainActivity : AppCompatActivity() {
    private lateinit var liveLocationManager: LiveLocationManager

    private lateinit var attendanceViewModel: AttendanceViewModel
    private var retryPunchAfterLocationServices = false
    private var retryPunchAfterLocationPermission = false
    private val locationPermissionRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        }
    private var awaitingOutsidePunchLocation = false
    private suspend fun continueOutsideOfficePunch(
        ipAddress: String?,
        ssid: String,
        bssid: String
    ) {
        if (!hasForegroundLocationPermission()) {
            showFeaturePermissionRequest(
                title = localized("Outside-office attendance", "Outside-office attendance"),
                message = localized(
                    "Office-\u098f\u09b0 \u09ac\u09be\u0987\u09b0\u09c7 attendance submit \u0995\u09b0\u09a4\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 current location \u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u0964",
                    "Your current location is required to submit attendance outside the office."
                ),
                permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { permissions ->
                retryPunchAfterLocationPermission = true
                locationPermissionRequest.launch(permissions)
            }
            return
        }
        if (!liveLocationManager.isGpsEnabled()) {
            Toast.makeText(
                this,
                "You are outside the office network. Please turn on location to continue.",
                Toast.LENGTH_LONG
            ).show()
            // Set before the settings request, so the punch can be retried once location services
            // are on.
            retryPunchAfterLocationServices = true
            requestLocationServicesEnabled()
            return
        }
        val location = awaitOutsidePunchLocation()
        if (location == null) {
            // The accuracy is read again after the wait. Only a known accuracy worse than 500 m
            // gets the specific message. A null accuracy falls back to the generic one.
            val accuracy = liveLocationManager.state.value.accuracyMeters
            Toast.makeText(
                this,
                if (accuracy != null && accuracy > 500f) {
                    "GPS accuracy is ${accuracy.toInt()} m; 500 m or better is needed. Move to an open area or near a window and try again."
                } else {
                    "Could not get your location. Move to an open area and try again."
                },
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Nothing is submitted unless the confirmation supplies proof. The selfie, reason and
        // challenge fields all come from that proof.
        attendanceViewModel.requestOutsidePunchConfirmation { proof ->
            val address = liveLocationManager.state.value.address ?: location.address
            attendanceViewModel.punchAttendance(
                latitude = location.latitude,
                longitude = location.longitude,
                ipAddress = ipAddress,
                address = address.orEmpty(),
                forceSubmitOutOfOffice = true,
                ssid = ssid.takeIf { it.isNotBlank() },
                bssid = bssid.takeIf { it.isNotBlank() },
                attendanceSource = "OUTSIDE",
                selfieRequired = true,
                selfieImageBase64 = proof.selfieBase64,
                selfieContentType = proof.selfieContentType,
                outsideOfficeReason = proof.reason,
                accuracyMeters = location.accuracyMeters?.toDouble(),
                deviceName = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}",
                selfieChallengeType = proof.selfieChallengeType,
                selfieChallengePassed = proof.selfieChallengePassed,
                selfieChallengePassedAtUtc = proof.selfieChallengePassedAtUtc,
                faceMatchConfidence = proof.selfieFaceConfidence
            )
        }
    }

    private suspend fun awaitOutsidePunchLocation(): LiveLocationState? {
        val current = liveLocationManager.state.value
        // A reading that is already precise is returned at once. Detection is not started, and the
        // locating flags are not touched.
        if (OutsidePunchLocation.isPrecise(current, System.currentTimeMillis())) return current
        awaitingOutsidePunchLocation = true
        attendanceViewModel.setLocatingForPunch(true)
        Toast.makeText(this, "Getting your location… Please keep the app open.", Toast.LENGTH_SHORT).show()
        liveLocationManager.startDetection()
        return try {
            // Two stages. Wait up to 8 s for a precise, current reading. If none comes, wait up to
            // 22 s more for any usable one. The worst case is 30 s, and null is returned only when
            // both stages time out.
            withTimeoutOrNull(8_000L) {
                liveLocationManager.state.first { OutsidePunchLocation.isPrecise(it, System.currentTimeMillis()) }
            } ?: withTimeoutOrNull(22_000L) {
                liveLocationManager.state.first(OutsidePunchLocation::isUsable)
            }
        } finally {
            awaitingOutsidePunchLocation = false
            attendanceViewModel.setLocatingForPunch(false)
        }
    }

    private enum class PermissionOnboardingStep {
        NONE,
        LOCATION_AND_WIFI,
        NOTIFICATIONS
    }
}
