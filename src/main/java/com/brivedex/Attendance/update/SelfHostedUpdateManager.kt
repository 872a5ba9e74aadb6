/*
 * Starts and tracks the download of a newer APK through the system DownloadManager, keeping its
 * state in UpdateStateStore so it survives restarts. enqueue validates the release, then either
 * reuses a matching download or cancels the old one, empties the updates folder and starts a new
 * request. cancelPendingDownload and cleanupInstalledVersion delete the stored file and clear the
 * stored state.
 */
package com.brivedex.Attendance.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.brivedex.Attendance.BuildConfig
import com.brivedex.Attendance.data.remote.AndroidAppVersionResponse
import java.io.File

class SelfHostedUpdateManager(private val context: Context) {

    private val store = UpdateStateStore(context)
    /**
     * The !! makes construction throw if the DownloadManager service is unavailable.
     */
    private val downloads = context.getSystemService(DownloadManager::class.java)!!

    fun enqueue(release: AndroidAppVersionResponse): Long {
        // Each require throws IllegalArgumentException with its message, so callers must handle a
        // bad release.
        require(release.versionCode > BuildConfig.VERSION_CODE) { "Update version must be newer." }
        require(release.downloadUrl.startsWith("https://", ignoreCase = true)) { "Update URL must use HTTPS." }
        // Needs exactly 64 hex characters, the length of a SHA-256 digest written in hex.
        require(Regex("[A-Fa-f0-9]{64}").matches(release.sha256)) { "Update SHA-256 is missing or invalid." }

        // Reuse a download of the same version that is finished or still in progress.
        if (store.versionCode == release.versionCode && store.downloadId > 0L) {
            // isDownloadActive also counts a successful download, so a finished file that is not
            // yet marked ready is reused too.
            if (store.readyToInstall || isDownloadActive(store.downloadId)) return store.downloadId
        }

        cancelPendingDownload()
        val updateDir = File(context.getExternalFilesDir(null), "updates").apply {
            mkdirs()
            // Deletes older APKs so only the file for this release stays in the folder.
            listFiles()?.forEach { file -> file.delete() }
        }
        val fileName = "attendxpro-${release.versionCode}.apk"
        val destination = File(updateDir, fileName)

        val request = DownloadManager.Request(Uri.parse(release.downloadUrl))
            .setTitle("AttendXPro ${release.versionName}")
            .setDescription("Downloading secure app update")
            .setMimeType(APK_MIME)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, null, "updates/$fileName")

        val id = downloads.enqueue(request)
        store.saveRelease(release, destination.absolutePath, id)
        return id
    }

    fun cancelPendingDownload() {
        if (store.downloadId > 0L) downloads.remove(store.downloadId)
        store.apkPath.takeIf { it.isNotBlank() }?.let { path -> runCatching { File(path).delete() } }
        store.clearDownload()
    }

    fun cleanupInstalledVersion() {
        // Runs only when the stored version is at or below the running build, meaning it is
        // installed or older; 0, the default when nothing is saved, is skipped.
        if (store.versionCode in 1..BuildConfig.VERSION_CODE) {
            store.apkPath.takeIf { it.isNotBlank() }?.let { path -> runCatching { File(path).delete() } }
            store.clearDownload()
        }
    }

    private fun isDownloadActive(id: Long): Boolean {
        val query = DownloadManager.Query().setFilterById(id)
        downloads.query(query)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                return status == DownloadManager.STATUS_PENDING ||
                    status == DownloadManager.STATUS_PAUSED ||
                    status == DownloadManager.STATUS_RUNNING ||
                    status == DownloadManager.STATUS_SUCCESSFUL
            }
        }
        return false
    }

    companion object {
        const val APK_MIME = "application/vnd.android.package-archive"
    }
}
