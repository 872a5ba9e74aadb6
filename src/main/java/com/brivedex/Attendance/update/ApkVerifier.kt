/*
 * Checks a downloaded APK before install and reports the first failed check as a Result rather
 * than throwing. verify runs the file checks first (presence, size, SHA-256), then parses the
 * archive for its package name and version code, and last compares signing-certificate
 * fingerprints with the installed package. The helpers switch between the API 28 signing calls and
 * the older signature fields.
 */
package com.brivedex.Attendance.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.brivedex.Attendance.BuildConfig
import java.io.File
import java.security.MessageDigest

object ApkVerifier {

    data class Result(val valid: Boolean, val error: String = "")

    fun verify(
        context: Context,
        file: File,
        expectedVersion: Int,
        expectedSha256: String,
        expectedSize: Long,
    ): Result {
        if (!file.isFile || file.length() <= 0L) return Result(false, "Downloaded APK is missing.")
        /**
         * An expectedSize of 0 or less skips this check.
         */
        if (expectedSize > 0L && file.length() != expectedSize) return Result(false, "Downloaded APK size does not match the release.")
        val actualSha = sha256(file)
        /**
         * sha256 yields uppercase hex, so a lowercase expected hash still matches.
         */
        if (!actualSha.equals(expectedSha256, ignoreCase = true)) return Result(false, "Downloaded APK SHA-256 verification failed.")

        val pm = context.packageManager
        val download = packageInfo(pm, file.absolutePath) ?: return Result(false, "Downloaded file is not a valid APK.")
        if (download.packageName != "com.brivedex.Attendance") return Result(false, "Downloaded APK package name is invalid.")
        val downloadVersion = versionCode(download)
        // The update must be exactly the announced version and newer than this build (22).
        if (downloadVersion != expectedVersion.toLong() || expectedVersion <= BuildConfig.VERSION_CODE) {
            return Result(false, "Downloaded APK version is not the expected newer version.")
        }
        /**
         * If the installed package cannot be read, the update is refused rather than accepted
         * without a signature match.
         */
        val installed = packageInfo(pm, "com.brivedex.Attendance", installed = true)
            ?: return Result(false, "Installed app signature could not be read.")
        val downloadSignatures = signatures(download)
        /**
         * The sets must be equal, not just overlap, and an empty set from the download always
         * fails.
         */
        if (downloadSignatures.isEmpty() || downloadSignatures != signatures(installed)) {
            return Result(false, "Downloaded APK signing certificate does not match AttendXPro.")
        }
        return Result(true)
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(128 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02X".format(it) }
    }

    @Suppress("DEPRECATION")
    private fun packageInfo(pm: PackageManager, pathOrPackage: String, installed: Boolean = false): PackageInfo? {
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            PackageManager.GET_SIGNING_CERTIFICATES
        else
            PackageManager.GET_SIGNATURES
        return if (installed) {
            runCatching { pm.getPackageInfo(pathOrPackage, flags) }.getOrNull()
        } else {
            pm.getPackageArchiveInfo(pathOrPackage, flags)
        }
    }

    @Suppress("DEPRECATION")
    private fun signatures(info: PackageInfo): Set<String> {
        val certificates = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = info.signingInfo ?: return emptySet()
            // With one signer the certificate history is used, which also lists older certificates
            // after key rotation; with several signers the current content signers are used.
            if (signingInfo.hasMultipleSigners()) signingInfo.apkContentsSigners.toList()
            else signingInfo.signingCertificateHistory.toList()
        } else {
            info.signatures?.toList().orEmpty()
        }
        // Each certificate becomes the uppercase hex SHA-256 of its bytes, so signer sets compare
        // as plain strings.
        return certificates.map { signature ->
            MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())
                .joinToString("") { "%02X".format(it) }
        }.toSet()
    }

    @Suppress("DEPRECATION")
    private fun versionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
}
