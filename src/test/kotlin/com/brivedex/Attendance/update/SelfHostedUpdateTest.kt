/*
 * Drives the self-hosted update flow under Robolectric. A release is published on TestBackend and
 * enqueued with SelfHostedUpdateManager, the download is completed by hand, and the outcome is
 * read from UpdateStateStore and the activities started. In the first test, the hash matches and
 * Android reports the archive as this package at version 23 with the installed app's signing info,
 * so the install prompt and then the installer intent follow. In the second, the bytes' SHA-256
 * differs from the release's, and the file must be removed and an error recorded. The backend is
 * stopped after each test.
 */
package com.brivedex.Attendance.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brivedex.Attendance.data.remote.AndroidAppVersionResponse
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.testing.TestBackend
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import stubs.server.Release
import stubs.server.sha256Hex

@RunWith(RobolectricTestRunner::class)
class SelfHostedUpdateTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val store = UpdateStateStore(context)

    @After
    fun tearDown() = TestBackend.stop()

    /** What DownloadManager does, then the broadcast it sends when done (with its permission). */
    private fun completeDownload(id: Long, bytes: ByteArray) {
        // Puts the bytes at the path the store expects, in place of the file DownloadManager would
        // have written.
        File(store.apkPath).writeBytes(bytes)
        shadowOf(context).grantPermissions("android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS")
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idling the main looper delivers the broadcast and runs whatever the receiver posts, so
        // the assertions that follow see the finished result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun offeredUpdateIsDownloadedVerifiedAndHandedToTheInstaller() = runBlocking {
        val apk = "attendance-1.0.22".toByteArray()
        // The release's size and SHA-256 come from the same bytes that completeDownload later
        // writes, so the verification step has a match.
        TestBackend.start().store.releases += Release(23, "1.0.22", 1, "https://attendance-portal.example/downloads/attendance-1.0.22.apk",
            apk.size.toLong(), sha256Hex(apk), "Fixes.", Instant.now())
        // Fetches the release through the app's Retrofit client, so the manager gets the same
        // response shape the app gets; the !! means the test expects a release to be offered.
        val release = RetrofitClient.apiService.getAndroidAppVersion(22).body()!!
        val id = SelfHostedUpdateManager(context).enqueue(release)
        // Android reads the file as version 23 of this app, signed with the installed app's key.
        val signing = Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(arrayOf(Signature("0a1b2c"))) }
        val packages = shadowOf(context.packageManager)
        packages.getInternalMutablePackageInfo(context.packageName).signingInfo = signing
        packages.setPackageArchiveInfo(store.apkPath, PackageInfo().apply {
            packageName = context.packageName; longVersionCode = 23; signingInfo = signing
        })

        completeDownload(id, apk)

        // Completing the download only starts an activity flagged install_update=true; the
        // installer itself is launched later through UpdateInstallManager.
        assertTrue(shadowOf(context).nextStartedActivity.getBooleanExtra("install_update", false))
        // Grants the unknown-sources permission that canInstallPackages is expected to report.
        packages.setCanRequestPackageInstalls(true)
        val installer = UpdateInstallManager(context)
        assertTrue(installer.isReady() && installer.canInstallPackages())
        installer.launchInstaller()
        val install = shadowOf(context).nextStartedActivity
        // The installer intent must be ACTION_VIEW with the APK MIME type, and the next line
        // checks that its data is a content URI rather than a file path.
        assertEquals(Intent.ACTION_VIEW to SelfHostedUpdateManager.APK_MIME, install.action to install.type)
        assertEquals("content", install.data!!.scheme)
    }

    @Test
    fun apkWhoseHashDiffersFromTheReleaseIsRefusedAndRemoved() {
        val release = AndroidAppVersionResponse(versionCode = 23, downloadUrl = "https://attendance-portal.example/a.apk",
            sha256 = sha256Hex("the published build".toByteArray()))
        val id = SelfHostedUpdateManager(context).enqueue(release)
        // The path is captured before completion so that the existence check looks at the file
        // that was written.
        val path = store.apkPath

        completeDownload(id, "a tampered build".toByteArray())

        assertFalse(store.readyToInstall || File(path).exists())
        assertEquals("Downloaded APK SHA-256 verification failed.", store.lastError)
        // A failed check must start no activity, so no install prompt appears.
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
