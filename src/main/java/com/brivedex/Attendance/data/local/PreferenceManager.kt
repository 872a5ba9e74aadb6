/*
 * Keeps the app's session, profile, office-network, live-tracking, kiosk and display settings in
 * SharedPreferences. It prefers an encrypted store and falls back to a plain private file when the
 * encrypted one cannot be created. Token reads and writes use only the encrypted store, so without
 * it tokens are never kept and always read as null. Every other value goes to whichever store
 * `prefs` resolved to. Construction scrubs credential keys from the plain file, and clear() wipes
 * the active store while carrying a few onboarding and display choices across the reset.
 */
package com.brivedex.Attendance.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.Locale
import java.util.UUID

/**
 * Each new instance opens both files and runs the cleanup in init, so constructing one writes to
 * disk.
 */
class PreferenceManager(context: Context) {
    /**
     * Opened even when encryption works, because init, savedPassword, disableBiometric and clear
     * scrub credential keys from this file.
     */
    private val fallbackPrefs: SharedPreferences =
        context.getSharedPreferences("attendance_prefs", Context.MODE_PRIVATE)

    /**
     * Any exception while building the key or opening the encrypted file yields null; token and
     * biometric code checks this null and degrades instead of crashing.
     */
    private val encryptedPrefs: SharedPreferences? = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names use the deterministic AES256_SIV scheme, so the same name always maps to the
        // same stored entry, while values are sealed with AES256_GCM.
        EncryptedSharedPreferences.create(
            context,
            "attendance_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Log.e("PreferenceManager", "Secure storage unavailable; credentials will not be persisted", e)
        null
    }

    /**
     * Non-credential settings all go through this handle, so when the encrypted store is missing
     * they persist in the plain file instead.
     */
    private val prefs: SharedPreferences = encryptedPrefs ?: fallbackPrefs

    /**
     * Runs on every construction and removes tokens, the password and the biometric flag from the
     * plain file in case an earlier write left them there. It also drops any saved_password from
     * the encrypted store.
     */
    init {
        fallbackPrefs.edit()
            .remove("auth_token")
            .remove("refresh_token")
            .remove("saved_password")
            .remove("biometric_enabled")
            .apply()
        encryptedPrefs?.edit()?.remove("saved_password")?.apply()
    }

    /**
     * Lets callers find out before login whether tokens and biometrics can be kept at all.
     */
    val secureStorageAvailable: Boolean get() = encryptedPrefs != null


    var authToken: String?
        get() = encryptedPrefs?.getString("auth_token", null)
        set(value) {
            // Without an encrypted store the value is discarded and any plain copy is removed, so
            // a token set here reads back as null.
            if (encryptedPrefs != null) {
                encryptedPrefs.edit().putString("auth_token", value).apply()
            } else {
                fallbackPrefs.edit().remove("auth_token").apply()
            }
        }

    var refreshToken: String?
        get() = encryptedPrefs?.getString("refresh_token", null)
        set(value) {
            // Mirrors authToken: the value is written only to the encrypted store, and any plain
            // copy is deleted otherwise.
            if (encryptedPrefs != null) {
                encryptedPrefs.edit().putString("refresh_token", value).apply()
            } else {
                fallbackPrefs.edit().remove("refresh_token").apply()
            }
        }

    /**
     * Writes both tokens in one synchronous commit. It returns false when there is no secure store
     * or when the commit fails, so callers can tell whether the login was persisted, which the
     * property setters cannot report.
     */
    fun saveAuthTokens(accessToken: String, refreshToken: String): Boolean {
        val secure = encryptedPrefs ?: return false
        return secure.edit()
            .putString("auth_token", accessToken)
            .putString("refresh_token", refreshToken)
            .commit()
    }

    /**
     * Created on first read and saved with commit, so later reads return the same id. clear()
     * wipes this key, so the first read after clear generates a new id.
     */
    val deviceId: String get() {
        val existing = prefs.getString("auth_device_id", null)
        if (!existing.isNullOrBlank()) return existing

        return UUID.randomUUID().toString().also { generated ->
            prefs.edit().putString("auth_device_id", generated).commit()
        }
    }

    var userEmail: String?
        get() = prefs.getString("user_email", null)
        set(value) = prefs.edit().putString("user_email", value).apply()

    var userId: String?
        get() = prefs.getString("user_id", null)
        set(value) = prefs.edit().putString("user_id", value).apply()

    var companyId: String?
        get() = prefs.getString("company_id", null)
        set(value) = prefs.edit().putString("company_id", value).apply()

    var companyName: String?
        get() = prefs.getString("company_name", null)
        set(value) = prefs.edit().putString("company_name", value).apply()


    var userName: String?
        get() = prefs.getString("user_name", null)
        set(value) = prefs.edit().putString("user_name", value).apply()

    var branchName: String?
        get() = prefs.getString("branch_name", null)
        set(value) = prefs.edit().putString("branch_name", value).apply()


    /**
     * Reads 0 when no branch has been stored.
     */
    var branchId: Int
        get() = prefs.getInt("branch_id", 0)
        set(value) = prefs.edit().putInt("branch_id", value).apply()

    var officeIp: String?
        get() = prefs.getString("office_ip", null)
        set(value) = prefs.edit().putString("office_ip", value).apply()

    /**
     * Falls back to IP_ONLY when the key is absent, matching the mode OfficeNetworkCache uses for
     * a blank mode; setting null removes the key, so the default returns.
     */
    var officeValidationMode: String?
        get() = prefs.getString("office_validation_mode", "IP_ONLY")
        set(value) = prefs.edit().putString("office_validation_mode", value).apply()

    var officeWifiSsid: String?
        get() = prefs.getString("office_wifi_ssid", null)
        set(value) = prefs.edit().putString("office_wifi_ssid", value).apply()

    var officeWifiBssid: String?
        get() = prefs.getString("office_wifi_bssid", null)
        set(value) = prefs.edit().putString("office_wifi_bssid", value).apply()

    /**
     * Cached office network list (OfficeNetworkDto list as JSON).
     * Null until first stored. See OfficeNetworkCache.
     */
    var officeNetworksJson: String?
        get() = prefs.getString("office_networks_json", null)
        set(value) = prefs.edit().putString("office_networks_json", value).apply()

    var employeeId: String?
        get() = prefs.getString("employee_id", null)
        set(value) = prefs.edit().putString("employee_id", value).apply()

    /**
     * Reads "User" until a role string is stored.
     */
    var userRoles: String?
        get() = prefs.getString("user_roles", "User")
        set(value) = prefs.edit().putString("user_roles", value).apply()

    var phoneNumber: String?
        get() = prefs.getString("phone_number", null)
        set(value) = prefs.edit().putString("phone_number", value).apply()

    var designation: String?
        get() = prefs.getString("designation", null)
        set(value) = prefs.edit().putString("designation", value).apply()

    var department: String?
        get() = prefs.getString("department", null)
        set(value) = prefs.edit().putString("department", value).apply()

    var joiningDate: String?
        get() = prefs.getString("joining_date", null)
        set(value) = prefs.edit().putString("joining_date", value).apply()

    var address: String?
        get() = prefs.getString("address", null)
        set(value) = prefs.edit().putString("address", value).apply()

    var gender: String?
        get() = prefs.getString("gender", null)
        set(value) = prefs.edit().putString("gender", value).apply()

    var nid: String?
        get() = prefs.getString("", null)
        set(value) = prefs.edit().putString("", value).apply()

    var profilePicUri: String?
        get() = prefs.getString("profile_pic_uri", null)
        set(value) = prefs.edit().putString("profile_pic_uri", value).apply()

    var isDarkTheme: Boolean
        get() = prefs.getBoolean("is_dark_theme", false)
        set(value) = prefs.edit().putBoolean("is_dark_theme", value).apply()

    var appLanguage: String
        get() {
            val saved = prefs.getString("app_language", null)
            if (saved != null) return saved
            if (Locale.getDefault().language.equals("", true)) return ""
            return ""
        }
        set(value) {
            prefs.edit().putString("app_language", if (value.equals("", true)) "" else "").apply()
        }

    val hasAppLanguageSelection: Boolean get() = prefs.contains("app_language")

    var exactAlarmExplanationShown: Boolean
        get() = prefs.getBoolean("exact_alarm_explanation_shown", false)
        set(value) = prefs.edit().putBoolean("exact_alarm_explanation_shown", value).apply()

    var batteryOptimizationExplanationShown: Boolean
        get() = prefs.getBoolean("battery_optimization_explanation_shown", false)
        set(value) = prefs.edit().putBoolean("battery_optimization_explanation_shown", value).apply()

    var permissionOnboardingCompleted: Boolean
        get() = prefs.getBoolean("permission_onboarding_completed", false)
        set(value) = prefs.edit().putBoolean("permission_onboarding_completed", value).apply()

    var approvalSwipeHintShown: Boolean
        get() = prefs.getBoolean("approval_swipe_hint_shown", false)
        set(value) = prefs.edit().putBoolean("approval_swipe_hint_shown", value).apply()

    /**
     * The key uses only the text after the last dot, so "android.permission.CAMERA" becomes
     * permission_requested_CAMERA; two permissions with the same last segment share one flag.
     */
    fun wasPermissionRequested(permission: String): Boolean =
        prefs.getBoolean("permission_requested_${permission.substringAfterLast('.')}", false)

    fun markPermissionRequested(permission: String) {
        prefs.edit().putBoolean("permission_requested_${permission.substringAfterLast('.')}", true).apply()
    }

    /**
     * Always reads false without an encrypted store, whatever was stored, and the setter can only
     * store true when that store exists.
     */
    var biometricEnabled: Boolean
        get() = encryptedPrefs != null && prefs.getBoolean("biometric_enabled", false)
        set(value) = prefs.edit()
            .putBoolean("biometric_enabled", value && encryptedPrefs != null)
            .apply()

    var fcmToken: String?
        get() = prefs.getString("fcm_token", null)
        set(value) = prefs.edit().putString("fcm_token", value).apply()

    var liveTrackingEnabled: Boolean
        get() = prefs.getBoolean("live_tracking_enabled", false)
        set(value) = prefs.edit().putBoolean("live_tracking_enabled", value).apply()

    var liveTrackingClockedIn: Boolean
        get() = prefs.getBoolean("live_tracking_clocked_in", false)
        set(value) = prefs.edit().putBoolean("live_tracking_clocked_in", value).apply()

    var liveTrackingShouldTrackLocation: Boolean
        get() = prefs.getBoolean("live_tracking_should_track_location", false)
        set(value) = prefs.edit().putBoolean("live_tracking_should_track_location", value).apply()

    /**
     * 0L means no blocker alert has been recorded yet.
     */
    var liveTrackingBlockerAlertLastAt: Long
        get() = prefs.getLong("live_tracking_blocker_alert_last_at", 0L)
        set(value) = prefs.edit().putLong("live_tracking_blocker_alert_last_at", value).apply()

    var liveTrackingBlockerAlertLastKey: String?
        get() = prefs.getString("live_tracking_blocker_alert_last_key", null)
        set(value) = prefs.edit().putString("live_tracking_blocker_alert_last_key", value).apply()

    var liveTrackingPreciseLocationWarningShown: Boolean
        get() = prefs.getBoolean("live_tracking_precise_location_warning_shown", false)
        set(value) = prefs.edit().putBoolean("live_tracking_precise_location_warning_shown", value).apply()

    var offlineQueueRepairVersion: Int
        get() = prefs.getInt("offline_queue_repair_version", 0)
        set(value) = prefs.edit().putInt("offline_queue_repair_version", value).apply()


    // Legacy plaintext credential keys are removed opportunistically when secure
    // storage initializes. New callers must not persist passwords in plaintext.
    @Deprecated("Raw passwords must never be persisted")
    var savedPassword: String?
        get() = null
        set(value) {
            // The getter always returns null; the setter ignores its value and deletes the key
            // from both the active store and the plain file.
            prefs.edit().remove("saved_password").apply()
            fallbackPrefs.edit().remove("saved_password").apply()
        }

    var kioskActive: Boolean
        get() = prefs.getBoolean("kiosk_active", false)
        set(value) = prefs.edit().putBoolean("kiosk_active", value).apply()
    var kioskBranchId: Int
        get() = prefs.getInt("kiosk_branch_id", 0)
        set(value) = prefs.edit().putInt("kiosk_branch_id", value).apply()
    var kioskBranchName: String?
        get() = prefs.getString("kiosk_branch_name", null)
        set(value) = prefs.edit().putString("kiosk_branch_name", value).apply()
    /**
     * Stored exactly as given; nothing in this class computes or checks the hash.
     */
    var kioskPinHash: String?
        get() = prefs.getString("kiosk_pin_hash", null)
        set(value) = prefs.edit().putString("kiosk_pin_hash", value).apply()

    /**
     * Clears the flag and removes saved_password from both stores, so no credential stays behind
     * when biometrics are turned off.
     */
    fun disableBiometric() {
        prefs.edit()
            .putBoolean("biometric_enabled", false)
            .remove("saved_password")
            .apply()
        fallbackPrefs.edit().remove("saved_password").apply()
    }

    /**
     * Only the active store is fully cleared; when encryption works, the plain file keeps its
     * other keys and loses just the four credential entries.
     */
    fun clear() {
        val darkTheme = isDarkTheme
        // Checked before clearing because the appLanguage getter returns a value even when nothing
        // was chosen; restoring only a real selection keeps an unset language unset.
        val languageSelected = hasAppLanguageSelection
        val language = appLanguage
        val exactAlarmExplanationShown = exactAlarmExplanationShown
        val batteryOptimizationExplanationShown = batteryOptimizationExplanationShown
        val permissionOnboardingCompleted = permissionOnboardingCompleted
        // commit blocks until the store is empty, and the writes below then put the saved choices
        // back.
        prefs.edit().clear().commit()
        fallbackPrefs.edit()
            .remove("auth_token")
            .remove("refresh_token")
            .remove("saved_password")
            .remove("biometric_enabled")
            .commit()
        // Only theme, language and the three onboarding flags survive. Tokens, profile fields,
        // office networks, kiosk settings and the device id are gone after this call.
        this.isDarkTheme = darkTheme
        if (languageSelected) appLanguage = language
        this.exactAlarmExplanationShown = exactAlarmExplanationShown
        this.batteryOptimizationExplanationShown = batteryOptimizationExplanationShown
        this.permissionOnboardingCompleted = permissionOnboardingCompleted
    }
}
