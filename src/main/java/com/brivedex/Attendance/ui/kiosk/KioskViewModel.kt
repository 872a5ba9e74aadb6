/*
 * Runs a kiosk screen where employees of one branch punch in or out on a shared device. start
 * saves the branch, a PIN hash and an active flag in PreferenceManager, then loads that branch's
 * roster into listState. submitPunch turns the stored location, Wi-Fi and device details into a
 * KioskPunchContext and hands an Attempt to send. send calls KioskRepository.punch and turns the
 * result into a punchState value. It keeps the Attempt in lastAttempt so that retry and
 * confirmRepeat can resend the same punch, and dismissResult or exitKiosk clear it.
 */
package com.brivedex.Attendance.ui.kiosk

import android.location.Location
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.KioskEmployee
import com.brivedex.Attendance.data.remote.MobilePunchResponse
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.data.repository.KioskPunchContext
import com.brivedex.Attendance.data.repository.KioskRepository
import com.brivedex.Attendance.ui.attendance.OutsidePunchProof
import com.brivedex.Attendance.utils.WifiIdentity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class KioskViewModel(
    private val kioskRepository: KioskRepository,
    private val employeeRepository: EmployeeRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    /**
     * Holds branches, roster, isLoading and loadError. loadBranches writes the branches, and
     * refreshEmployees writes the employees and the loading flag.
     */
    private val _listState = MutableStateFlow(KioskListState())
    val listState: StateFlow<KioskListState> = _listState

    /**
     * Moves through Idle, Submitting, ConfirmRepeat, Failed and Success for the punch currently on
     * screen.
     */
    private val _punchState = MutableStateFlow<KioskPunchState>(KioskPunchState.Idle)
    val punchState: StateFlow<KioskPunchState> = _punchState

    // Remembered between the two submission calls of one punch (first attempt → confirm/retry).
    private var lastAttempt: Attempt? = null
    // Updated by updateLocation; sent with each punch.
    private var lastLocation: Location? = null

    /**
     * Both values are read from PreferenceManager on each access, not cached here. branchName is
     * an empty string when no name is stored.
     */
    val isActive: Boolean get() = preferenceManager.kioskActive
    val branchName: String get() = preferenceManager.kioskBranchName ?: ""

    /**
     * On Error the old branch list stays and only loadError is set. Other result kinds are
     * ignored.
     */
    fun loadBranches() {
        viewModelScope.launch {
            when (val r = employeeRepository.getBranches()) {
                is NetworkResult.Success -> _listState.update { it.copy(branches = r.data, loadError = null) }
                is NetworkResult.Error -> _listState.update { it.copy(loadError = r.message) }
                else -> {}
            }
        }
    }

    /** Apply a kiosk config and load its roster. */
    fun start(branch: BranchOption, pin: String) {
        // These settings are written before refreshEmployees because it reads kioskBranchId to
        // choose the roster.
        preferenceManager.kioskBranchId = branch.id
        preferenceManager.kioskBranchName = branch.name
        preferenceManager.kioskPinHash = hashPin(pin)
        preferenceManager.kioskActive = true
        // Clears the roster so the previous branch's employees are not listed while the new roster
        // loads.
        _listState.update { it.copy(employees = emptyList()) }
        refreshEmployees()
    }

    /** Reload the active branch's roster. showLoading=false keeps the current list on screen. */
    fun refreshEmployees(showLoading: Boolean = true) {
        val branchId = preferenceManager.kioskBranchId
        // A zero or negative id means no branch is set, so nothing is launched and isLoading is
        // left unchanged.
        if (branchId <= 0) return
        viewModelScope.launch {
            // With showLoading false the flag is not raised, but each result branch below still
            // sets it to false.
            if (showLoading) _listState.update { it.copy(isLoading = true) }
            when (val r = kioskRepository.getEmployees(branchId)) {
                is NetworkResult.Success ->
                    _listState.update { it.copy(isLoading = false, employees = r.data, loadError = null) }
                is NetworkResult.Error ->
                    _listState.update { it.copy(isLoading = false, loadError = r.message) }
                else -> _listState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun updateLocation(location: Location?) {
        // A null location is ignored, so the last known fix is kept. If no fix ever arrived,
        // latitude and longitude go out as null.
        if (location != null) lastLocation = location
    }

    fun submitPunch(
        employee: KioskEmployee,
        proof: OutsidePunchProof,
        wifi: WifiIdentity
    ) {
        val location = lastLocation
        // Each call makes a new clientPunchId and capture time, so each submitPunch is a new
        // punch. Blank SSID or BSSID values become null. Accuracy is sent only when the fix has
        // one.
        val context = KioskPunchContext(
            clientPunchId = UUID.randomUUID().toString(),
            capturedAtUtc = Instant.now().toString(),
            wifiSsid = wifi.ssid?.takeIf { it.isNotBlank() },
            wifiBssid = wifi.bssid?.takeIf { it.isNotBlank() },
            latitude = location?.latitude,
            longitude = location?.longitude,
            gpsAccuracyMeters = location?.takeIf { it.hasAccuracy() }?.accuracy?.toDouble(),
            deviceInfo = "Kiosk / ${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"
        )
        send(Attempt(employee, proof, context))
    }

    fun confirmRepeat() {
        // With no remembered attempt there is nothing to confirm, so the screen just returns to
        // Idle.
        val attempt = lastAttempt ?: run { dismissResult(); return }
        // Only confirmDuplicatePunch changes; the punch id, capture time and location stay those of
        // the first attempt.
        send(attempt.copy(context = attempt.context.copy(confirmDuplicatePunch = true)))
    }

    /** Retry the last attempt as-is (e.g. after turning Location on). */
    fun retry() {
        val attempt = lastAttempt ?: run { dismissResult(); return }
        send(attempt)
    }

    fun dismissResult() {
        lastAttempt = null
        _punchState.value = KioskPunchState.Idle
    }

    fun verifyPin(pin: String): Boolean {
        // Without a stored hash no PIN is accepted. Otherwise the entered PIN is hashed the same
        // way as in start and the two hashes are compared.
        val stored = preferenceManager.kioskPinHash ?: return false
        return stored == hashPin(pin)
    }

    /** Leave kiosk mode. */
    fun exitKiosk() {
        // Branch id, name and PIN hash stay in preferences, and only the active flag is cleared.
        preferenceManager.kioskActive = false
        lastAttempt = null
        _punchState.value = KioskPunchState.Idle
    }

    private fun send(attempt: Attempt) {
        // Stored before the request so retry and confirmRepeat resend the same clientPunchId and
        // capturedAtUtc instead of creating a new punch.
        lastAttempt = attempt
        _punchState.value = KioskPunchState.Submitting(attempt.employee)
        viewModelScope.launch {
            when (val r = kioskRepository.punch(
                employeeId = attempt.employee.employeeId,
                selfieBase64 = attempt.proof.selfieBase64,
                selfieChallengeType = attempt.proof.selfieChallengeType,
                selfieChallengePassedAtUtc = attempt.proof.selfieChallengePassedAtUtc,
                selfieFaceConfidence = attempt.proof.selfieFaceConfidence,
                context = attempt.context
            )) {
                is NetworkResult.Success -> _punchState.value = onResponse(attempt, r.data)
                is NetworkResult.Error -> {
                    // A null code, 408, 429 and any 5xx status allow a retry. For example, 503
                    // gives canRetry true and 400 gives false.
                    val retriable = r.code == null || r.code == 408 || r.code == 429 || r.code >= 500
                    val (message, speech) = kioskErrorMessage(r.message)
                    _punchState.value = KioskPunchState.Failed(
                        attempt.employee, message, speech, canRetry = retriable
                    )
                }
                else -> _punchState.value = KioskPunchState.Idle
            }
            // Refresh the roster without the loading indicator after a successful punch.
            if (_punchState.value is KioskPunchState.Success) refreshEmployees(showLoading = false)
        }
    }

    private fun onResponse(attempt: Attempt, response: MobilePunchResponse): KioskPunchState {
        // lastAttempt is kept here so confirmRepeat can resend it with confirmDuplicatePunch set.
        // Missing text fields become empty strings.
        if (response.status == "confirm_required") {
            return KioskPunchState.ConfirmRepeat(
                employee = attempt.employee,
                existingType = response.existingType ?: "",
                existingTime = response.existingTime ?: "",
                minutesAgo = response.minutesAgo,
                nextType = response.nextType ?: ""
            )
        }
        // lastAttempt is also kept on this path, so retry resends the same clientPunchId.
        if (!response.confirmed) {
            return KioskPunchState.Failed(
                employee = attempt.employee,
                messageBn = "সার্ভার পাঞ্চ নিশ্চিত করেনি। আবার চেষ্টা করুন।",
                messageEn = "The server did not confirm the punch. Please try again.",
                canRetry = true
            )
        }
        // Only a confirmed punch clears lastAttempt.
        lastAttempt = null
        // The time shown comes from the device clock in the "hh:mm a" pattern, for example 02:05
        // PM, not from the server. lateByMinutes is 0 unless isLate is true. Only an explicit
        // false in isApproved counts as waiting, so a null value does not.
        return KioskPunchState.Success(
            employee = attempt.employee,
            entryType = response.type.takeUnless { it.isNullOrBlank() } ?: attempt.employee.nextEntryType,
            time = LocalTime.now().format(DateTimeFormatter.ofPattern("hh:mm a")),
            lateByMinutes = if (response.isLate) response.lateByMinutes else 0,
            waitingForApproval = response.isApproved == false
        )
    }

    /**
     * Returns a Bengali text and an English text, chosen by case-insensitive substring tests where
     * the first match wins. For example, "Request timed out" picks the no-internet pair. A message
     * that matches nothing is used for both texts.
     */
    private fun kioskErrorMessage(serverMessage: String): Pair<String, String> = when {
        serverMessage.contains("GPS", ignoreCase = true) -> Pair(
            "এই ডিভাইস অফিসের Wi-Fi-তে যুক্ত নেই। অফিসের Wi-Fi চালু করুন, অথবা Location চালু করে আবার চেষ্টা করুন।",
            "This device is not on the office Wi-Fi. Connect to the office Wi-Fi, or turn on Location and try again."
        )
        serverMessage.contains("Session expired", ignoreCase = true) -> Pair(
            "Admin login-এর মেয়াদ শেষ। Kiosk বন্ধ করে আবার login করুন।",
            "The admin login has expired. Exit the kiosk and sign in again."
        )
        serverMessage.contains("internet", ignoreCase = true) ||
            serverMessage.contains("timed out", ignoreCase = true) -> Pair(
            "ইন্টারনেট সংযোগ নেই। সংযোগ দেখে আবার চেষ্টা করুন।",
            "No internet connection. Check the connection and try again."
        )
        serverMessage.contains("Selfie could not be prepared", ignoreCase = true) -> Pair(
            "সেলফি তৈরি হয়নি। আবার চেষ্টা করুন।",
            serverMessage
        )
        else -> Pair(serverMessage, serverMessage)
    }

    private fun hashPin(pin: String): String {
        // The "kiosk:" prefix is hashed along with the PIN, so 1234 hashes the string
        // "kiosk:1234". Each of the 32 digest bytes becomes two lowercase hex digits, which gives
        // a 64-character result.
        val bytes = MessageDigest.getInstance("SHA-256").digest("kiosk:$pin".toByteArray())
        return bytes.joinToString("") { java.lang.String.format("%02x", it) }
    }

    /**
     * Groups everything needed to resend a punch unchanged: who is punching, the selfie proof and
     * the captured context.
     */
    private data class Attempt(
        val employee: KioskEmployee,
        val proof: OutsidePunchProof,
        val context: KioskPunchContext
    )
}
