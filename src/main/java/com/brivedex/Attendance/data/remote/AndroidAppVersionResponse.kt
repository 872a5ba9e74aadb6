/*
 * Holds an Android app version and update description that kotlinx.serialization decodes, one
 * property per key, with no logic of its own.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so each key is optional when decoding; an absent versionCode
 * becomes 0, and absent release notes stay null.
 */
@Serializable
data class AndroidAppVersionResponse(
    val platform: String = "android",
    val appName: String = "AttendXPro",
    val versionCode: Int = 0,
    val versionName: String = "",
    val minimumVersionCode: Int = 0,
    val forceUpdate: Boolean = false,
    val updateAvailable: Boolean = false,
    val allowLater: Boolean = true,
    val remindAfterHours: Int = 24,
    val downloadUrl: String = "",
    val apkSizeBytes: Long = 0,
    val sha256: String = "",
    val releaseNotes: String? = null,
    val releaseNotesEn: String? = null,
    val releaseNotesBn: String? = null,
    val mandatoryAfterUtc: String? = null,
    val serverTimeUtc: String? = null,
    val publishedAtUtc: String? = null
)
