/*
 * Persists self-hosted update state in a private SharedPreferences file, one property per key.
 * Each single setter commits on its own with apply(), while saveRelease and clearDownload change
 * many keys in one edit. The snooze keys are kept apart from the download keys, so clearing a
 * download does not reset a postponed reminder.
 */
package com.brivedex.Attendance.update

import android.content.Context
import com.brivedex.Attendance.data.remote.AndroidAppVersionResponse

class UpdateStateStore(context: Context) {

    private val prefs = context.getSharedPreferences("self_hosted_update_state", Context.MODE_PRIVATE)

    /**
     * Reads -1 when no download is stored; callers treat only values above 0 as real ids.
     */
    var downloadId: Long
        get() = prefs.getLong("download_id", -1L)
        set(value) = prefs.edit().putLong("download_id", value).apply()

    /**
     * 0 means no release is stored.
     */
    var versionCode: Int
        get() = prefs.getInt("version_code", 0)
        set(value) = prefs.edit().putInt("version_code", value).apply()

    var versionName: String
        get() = prefs.getString("version_name", "") .orEmpty()
        set(value) = prefs.edit().putString("version_name", value).apply()

    var downloadUrl: String
        get() = prefs.getString("download_url", "") .orEmpty()
        set(value) = prefs.edit().putString("download_url", value).apply()

    var sha256: String
        get() = prefs.getString("sha256", "") .orEmpty()
        set(value) = prefs.edit().putString("sha256", value.uppercase()).apply()

    var apkSizeBytes: Long
        get() = prefs.getLong("apk_size", 0L)
        set(value) = prefs.edit().putLong("apk_size", value).apply()

    var apkPath: String
        get() = prefs.getString("apk_path", "") .orEmpty()
        set(value) = prefs.edit().putString("apk_path", value).apply()

    var readyToInstall: Boolean
        get() = prefs.getBoolean("ready", false)
        set(value) = prefs.edit().putBoolean("ready", value).apply()

    var lastError: String
        get() = prefs.getString("last_error", "") .orEmpty()
        set(value) = prefs.edit().putString("last_error", value).apply()

    var snoozedVersionCode: Int
        get() = prefs.getInt("snoozed_version", 0)
        set(value) = prefs.edit().putInt("snoozed_version", value).apply()

    var remindAfterMillis: Long
        get() = prefs.getLong("remind_after", 0L)
        set(value) = prefs.edit().putLong("remind_after", value).apply()

    /**
     * Writes the whole release in one edit and resets ready and lastError, so a new download never
     * inherits the previous outcome.
     */
    fun saveRelease(release: AndroidAppVersionResponse, path: String, id: Long) {
        prefs.edit()
            .putLong("download_id", id)
            .putInt("version_code", release.versionCode)
            .putString("version_name", release.versionName)
            .putString("download_url", release.downloadUrl)
            .putString("sha256", release.sha256.uppercase())
            .putLong("apk_size", release.apkSizeBytes)
            .putString("apk_path", path)
            .putBoolean("ready", false)
            .putString("last_error", "")
            .apply()
    }

    fun postpone(version: Int, hours: Int) {
        snoozedVersionCode = version
        // Hours are clamped to 1..168 and multiplied as Long; for example, 0 hours gives now plus
        // 3,600,000 ms and 500 hours gives one week.
        remindAfterMillis = System.currentTimeMillis() + hours.coerceIn(1, 168) * 60L * 60L * 1000L
    }

    /**
     * True only for the same version and before the deadline, so a newer release is not hidden by
     * an old snooze.
     */
    fun isSnoozed(version: Int): Boolean =
        snoozedVersionCode == version && System.currentTimeMillis() < remindAfterMillis

    fun clearSnoozeForNewVersion(version: Int) {
        // A snooze for another version is cleared; one for the same version, or none (0), is kept.
        if (snoozedVersionCode != 0 && snoozedVersionCode != version) {
            snoozedVersionCode = 0
            remindAfterMillis = 0L
        }
    }

    fun clearDownload() {
        // Removed keys fall back to the getter defaults, such as -1 for downloadId and false for
        // readyToInstall.
        prefs.edit()
            .remove("download_id")
            .remove("version_code")
            .remove("version_name")
            .remove("download_url")
            .remove("sha256")
            .remove("apk_size")
            .remove("apk_path")
            .remove("ready")
            .remove("last_error")
            .apply()
    }
}
